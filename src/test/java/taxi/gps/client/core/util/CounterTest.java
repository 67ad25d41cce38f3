/*
 * Feeds a Counter built from a fixed tariff and a city-border polygon with hand-made GPS fixes and
 * looper time. It checks the counter's cost, distance text, time text and tariff type. Each test
 * starts a fresh counter. The listener keeps only the latest Result, which fix refreshes by
 * calling notifyResult after each location. Time moves only through seconds, which runs the paused
 * main looper forward.
 */
package taxi.gps.client.core.util;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Tarif;

/** The taximeter's pricing rules: reservation, in and out of the city border, waiting, skipped fixes, time, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "taxi.gps.client.core.util") // its System.currentTimeMillis follows the device clock
public class CounterTest {

    /** The seed city's border (Minsk). */
    private static final List<Position> BORDER = List.of(new Position(53.83, 27.47), new Position(53.83, 27.63),
            new Position(53.87, 27.70), new Position(53.93, 27.70), new Position(53.97, 27.63),
            new Position(53.97, 27.47), new Position(53.93, 27.40), new Position(53.87, 27.40));

    /** Per km in and out of town; waiting 36 an hour, so 0.01 a second. */
    private final Tarif tariff = new Gson().fromJson("{\"Reservation\":3,\"City\":0.7,\"Outcity\":0.9,\"Wait\":36}", Tarif.class);

    private Counter counter;
    /**
     * Last Result handed to the listener; it is null until the first notification.
     */
    private Counter.Result shown;

    @Before
    public void start() {
        counter = new Counter(tariff, BORDER);
        counter.setOnCounterChangeListener(result -> shown = result);
        counter.start();
    }

    private void fix(double lat, double lng) {
        // Accuracy 5 m is fine enough to be counted.
        fix(lat, lng, 5);
    }

    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        counter.setLocation(location, 1001);
        counter.notifyResult();
    }

    private static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    private static float km(double lat1, double lng1, double lat2, double lng2) {
        // Converts metres from MapUtil into kilometres, used to build the expected costs.
        return MapUtil.getDistance(lat1, lng1, lat2, lng2) / 1000;
    }

    @Test
    public void theFirstTwoKilometresCostOnlyTheReservation() {
        // 0.017 degrees of latitude is about 1.89 km, under the first two kilometres, so the cost
        // stays at the reservation of 3.
        fix(53.900, 27.55);
        fix(53.910, 27.55);
        fix(53.917, 27.55);
        assertEquals("01.89", shown.getDistance());
        assertEquals(3.0f, counter.getCost(), 0);
        assertEquals(Tarif.Type.RESERVE, shown.getTariff());
    }

    @Test
    public void kilometresInTownAndOutOfTownHaveTheirRates() {
        // About 2.22 km north inside the border, which is past two kilometres. The cost is 3 plus
        // the whole distance at 0.7 per km. Longitude 27.75 lies east of the border's 27.70 edge,
        // so that leg is billed at 0.9.
        fix(53.90, 27.60);
        fix(53.92, 27.60);
        float inTown = 3 + km(53.90, 27.60, 53.92, 27.60) * 0.7f;
        assertEquals(inTown, counter.getCost(), 0.001f);
        assertEquals(Tarif.Type.CITY, shown.getTariff());
        fix(53.92, 27.75);
        assertEquals(inTown + km(53.92, 27.60, 53.92, 27.75) * 0.9f, counter.getCost(), 0.001f);
        assertEquals(Tarif.Type.OUTCITY, shown.getTariff());
    }

    @Test
    public void standingStillPastTheReservationBillsTheWaitingTime() {
        fix(53.90, 27.60);
        fix(53.92, 27.60);
        float driven = counter.getCost();
        // The same point again starts standing. After 100 s, the next fix bills 100 times 0.01,
        // which is 1.0.
        fix(53.92, 27.60);
        seconds(100);
        fix(53.92, 27.60);
        assertEquals(Tarif.Type.WAIT, shown.getTariff());
        assertEquals(driven + 1.0f, counter.getCost(), 0.001f);
        seconds(50);
        // 50 more seconds add 0.5, and the 1.11 km move switches back to the city rate.
        fix(53.93, 27.60);
        assertEquals(driven + 1.5f + km(53.92, 27.60, 53.93, 27.60) * 0.7f, counter.getCost(), 0.001f);
        assertEquals(Tarif.Type.CITY, shown.getTariff());
    }

    @Test
    public void anInaccurateFixIsSkippedAndTheNextStepMeasuredFromTheLastGoodOne() {
        fix(53.90, 27.60);
        // The 100 m accuracy fix is dropped, so the distance is 53.90 to 53.91, about 1.11 km, and
        // not the jump via 53.95.
        fix(53.95, 27.60, 100);
        fix(53.91, 27.60);
        assertEquals("01.11", shown.getDistance());
    }

    @Test
    public void timeRunsOnlyWhileStartedAndRestoredValuesGoOn() {
        // 3725 s is 1 h 2 min 5 s. After stop, ten more seconds change nothing.
        seconds(3725);
        assertEquals("01:02:05", shown.getTime());
        counter.stop();
        seconds(10);
        assertEquals("01:02:05", shown.getTime());

        // By the assertions below, restore takes a cost of 9.5, a time of 60 s and a distance of
        // 2500 m, shown as 02.50. Ten standing seconds then add 0.1 and bring the time to 70 s,
        // shown as 01:10 without an hour part.
        counter.restore(9.5f, 60, 2500);
        counter.start();
        fix(53.92, 27.60);
        assertEquals("02.50", shown.getDistance());
        assertEquals(9.5f, counter.getCost(), 0);
        seconds(10);
        fix(53.92, 27.60);
        assertEquals(Tarif.Type.WAIT, shown.getTariff());
        assertEquals(9.6f, counter.getCost(), 0.001f);
        assertEquals("01:10", shown.getTime());
    }
}
