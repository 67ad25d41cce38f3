/*
 * Runs the order flow on the home and accept screens against a StubServer, from taking or refusing
 * an order through the passenger's confirmation or cancel, arrival, the taximeter and completion
 * with feedback, to screens recreated mid-flow. Before each test, sounds are made playable and the
 * server is started; after it, the server stops. The helpers build on one another in a fixed
 * order. signIn waits for two listed orders, and reserve opens one and picks five minutes. agreed
 * has the stub approve and waits for AGREE, arrived taps Arrived and waits for ARRIVED, and drive
 * feeds GPS fixes to the running taximeter. back delivers a finished screen's result to the home
 * screen by hand, which the home screen needs before it acts on it.
 */
package com.veldazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.driver.fragments.DriverMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;
import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.enums.OrderStatus;

/** Jobs 10 to 15: take or refuse an order, its status, arrived, cancel with a reason, taximeter, complete. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The phone of order 1001's passenger, and the alert text that a passenger's cancel shows.
     */
    private static final String PASSENGER = "+375331234567", CANCELLED = "The client has cancelled the order.";

    private StubServer server;
    /**
     * Controller of the signed-in home screen, kept so a test can recreate it.
     */
    private ActivityController<? extends Activity> homeScreen;
    /**
     * The current home screen; restart and recreate tests replace it, and every helper that reads
     * the list or tabs uses this field.
     */
    private FragmentActivity home;

    @Before
    public void startServer() {
        Device.playableSounds();
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Job 10: an order refused, another accepted once an arrival time is picked (none picked shows the error). */
    @Test
    public void driverRefusesOneOrderAndTakesAnother() throws Exception {
        signIn();
        FragmentActivity accept = open(1002);
        assertTrue(texts(accept).containsAll(List.of("улица Немига, 3", "Национальный аэропорт Минск")));
        // The accept screen's map is the first child of its container, and the map's first overlay
        // holds the markers.
        MapView map = (MapView) ((ViewGroup) accept.findViewById(R.id.driver_order__map_container)).getChildAt(0);
        ItemizedIconOverlay<?> markers = (ItemizedIconOverlay<?>) map.getOverlays().get(0);
        // Three markers titled From, To and You, in that order.
        assertEquals(3, markers.size());
        assertEquals("From To You", markers.getItem(0).getTitle() + " " + markers.getItem(1).getTitle() + " " + markers.getItem(2).getTitle());
        Device.tap(accept, R.id.order_cancel);
        // Refusing shows a confirmation alert; dismissing it finishes the screen, and once back
        // hands over the result, home lists one order.
        assertEquals("YOU HAVE REJECTED THE ORDER", alert(accept));
        Device.tapDialog(accept, R.id.simple_dialog__btn);
        back(accept);
        assertEquals(1, orders().getCount());
        assertTrue(server.calls().contains("RejectOrder"));

        accept = open(1001);
        Device.tap(accept, R.id.order_accept);
        Device.tapDialog(accept, R.id.dialog_approximate_time_send_btn);
        // Sending with no time picked keeps the dialog and shows its error view; the send goes
        // through only after 5 minutes is picked.
        assertNotNull(Device.dialogView(accept, R.id.dialog_approximate_time_err_msg));
        Device.tapDialog(accept, R.id.view_arrival_time_5);
        Device.tapDialog(accept, R.id.dialog_approximate_time_send_btn);
        // Cancel on the accept screen after accepting must not send a second RejectOrder, as the
        // count below checks.
        Device.tap(accept, R.id.order_cancel);
        back(accept);
        assertEquals(1, java.util.Collections.frequency(server.calls(), "RejectOrder"));
        assertEquals(15, server.orderStatus(1001));
        // The picked 5 minutes reach the server as ArriveIn; home then shows the
        // wait-after-reserve progress message.
        assertEquals(5, server.order(1001).get("ArriveIn").getAsInt());
        assertEquals(home.getString(R.string.driver_wait_after_reserve), message(home, R.id.progress_dialog__message));
    }

    /** Job 10: the server's 121 (passenger cancelled) and 108 (taken by another driver) alert and drop the order. */
    @Test
    public void refusedReservationsRemoveTheOrder() throws Exception {
        signIn();
        FragmentActivity accept = open(1001);
        // The passenger cancels before the driver reserves, so the reservation comes back refused.
        assertEquals(0, server.cancelOrder(1001));
        pickFiveMinutes(accept);
        assertEquals(accept.getString(Error.CLIENT_CANCELED_ORDER.getResMessage()), alert(accept));
        Device.tapDialog(accept, R.id.simple_dialog__btn);
        back(accept);
        assertEquals(1, orders().getCount());

        accept = open(1002);
        // A second driver, signed in with its own ticket, reserves order 1002 directly at the
        // ReserveOrder URL; a 200 means it got the order first.
        HttpsURLConnection other = (HttpsURLConnection) new URL(HttpRequest.getUrl("ReserveOrder")).openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("{\"token\":{\"Ticket\":\"" + server.login("+375292222222") + "\"},\"order\":{\"Id\":1002}}").getBytes());
        assertEquals(200, other.getResponseCode());
        pickFiveMinutes(accept);
        // The driver's own reservation then fails with the not-submitted error, leaving an empty
        // list and no order held.
        assertEquals(accept.getString(Error.ORDER_IS_NOT_SUBMITTED.getResMessage()), alert(accept));
        Device.tapDialog(accept, R.id.simple_dialog__btn);
        back(accept);
        assertEquals(0, orders().getCount());
        assertEquals(OrderStatus.UNKNOWN, status());
    }

    /** Job 11: RESERVED keeps the wait dialog; the passenger's confirmation gives AGREE, the row's actions and the routes. */
    @Test
    public void passengerConfirmsAndRoutesAreDrawn() throws Exception {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        signIn();
        reserve(1001);
        // Waits up to 120 seconds for the first status poll, then one more second so its answer is
        // handled. The order is still RESERVED, and the wait dialog stays.
        Device.secondsUntil(120, () -> server.calls().contains("CheckOrderStatus"));
        Device.seconds(1);
        assertEquals(OrderStatus.RESERVED, status());
        assertNotNull(Device.dialogView(home, R.id.progress_dialog__message));
        // Once the stub approves, a later poll gives AGREE, which closes the wait dialog and puts
        // the passenger's phone, Cancel and Arrived in the row.
        assertEquals(0, server.approveOrder(1001));
        Device.secondsUntil(120, () -> status() == OrderStatus.AGREE);
        assertNull(Device.dialogView(home, R.id.progress_dialog__message));
        assertTrue(Device.texts(row()).containsAll(List.of(PASSENGER, "Cancel", "Arrived")));
        tabs().getChildAt(1).performClick();
        // Tab 1 is the map; its fragment is found under the tag fragment:1.
        MapView map = ((DriverMapFragment) home.getSupportFragmentManager().findFragmentByTag("fragment:1")).getMapDisplayer().getMapView();
        Object[] routes = map.getOverlays().stream().filter(o -> o instanceof Polyline).toArray();
        // Two routes are drawn, each a polyline of 9 points, read through field().
        assertEquals(2, routes.length);
        assertEquals(9, ((List<?>) field(routes[0], "mPoints")).size());
        assertEquals(9, ((List<?>) field(routes[1], "mPoints")).size());
        // Each status sound, once played, lets its player go.
        Device.pass(2);
        // Two players were created, and both reached END.
        assertEquals(2, sounds.size());
        assertTrue(sounds.stream().allMatch(s -> s.getState() == ShadowMediaPlayer.State.END));
    }

    /** Job 11: a passenger seen as possibly offline brings the phone dialog; the passenger's cancel alerts and resets. */
    @Test
    public void offlinePassengerGetsACallAndCancelResetsHome() throws Exception {
        agreed(1001);
        // From now on the stub reports the passenger as possibly offline, and a later poll brings
        // the phone dialog with the number and the offline message.
        server.setPassengerOffline(1001, true);
        Device.secondsUntil(120, () -> Device.dialogView(home, R.id.fragment_dialog_phone_number) != null);
        assertEquals(PASSENGER, message(home, R.id.fragment_dialog_phone_number));
        assertEquals(home.getString(R.string.err_client_offline), message(home, R.id.fragment_dialog_phone__message));
        Device.tapDialog(home, R.id.dialog_phone_close);
        // With the dialog closed, the passenger's cancel resets the status to UNKNOWN, shows the
        // cancel alert and leaves the list empty.
        assertEquals(0, server.cancelOrder(1001));
        Device.secondsUntil(120, () -> status() == OrderStatus.UNKNOWN);
        assertEquals(CANCELLED, alert(home));
        assertEquals(0, orders().getCount());
    }

    /** Job 11: a cancel while the driver waits for the confirmation closes the wait dialog too. */
    @Test
    public void passengerCancelWhileDriverWaits() throws Exception {
        signIn();
        reserve(1001);
        // The cancel comes while the order is RESERVED; the poll that finds it must also dismiss
        // the progress dialog.
        assertEquals(0, server.cancelOrder(1001));
        Device.secondsUntil(120, () -> status() == OrderStatus.UNKNOWN);
        assertNull(Device.dialogView(home, R.id.progress_dialog__message));
        assertEquals(CANCELLED, alert(home));
    }

    /** Job 12: Arrived sends ArrivedOrder; the counter tab appears and is selected. */
    @Test
    public void arrivedOpensTheCounterTab() throws Exception {
        arrived(1001);
        // The stub now holds status 10 for the order. A third tab, the counter, is added and
        // selected at index 2, and the row's Arrived button is gone.
        assertEquals(10, server.orderStatus(1001));
        assertEquals(3, tabs().getChildCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.driver_home_view_pager)).getCurrentItem());
        assertEquals(View.GONE, row().findViewById(R.id.item_order_arrived).getVisibility());
    }

    /** Job 12: Arrived on an order the passenger has just cancelled (121) shows the cancel and resets. */
    @Test
    public void arrivingAtACancelledOrderResetsHome() throws Exception {
        agreed(1001);
        // The cancel reaches the stub first, so the Arrived request is answered with it.
        assertEquals(0, server.cancelOrder(1001));
        row().findViewById(R.id.item_order_arrived).performClick();
        Device.secondsUntil(120, () -> status() == OrderStatus.UNKNOWN);
        assertEquals(CANCELLED, alert(home));
    }

    /** Job 13: Cancel lists the reasons and sends the one picked. */
    @Test
    public void cancelSendsThePickedReason() throws Exception {
        agreed(1001);
        row().findViewById(R.id.item_order_cancel).performClick();
        Device.idle();
        ListView reasons = (ListView) Device.dialogView(home, R.id.list_dialog_listview);
        // Four reasons are offered, and the third, at index 2, is fake client.
        assertEquals(4, reasons.getCount());
        assertEquals(home.getString(R.string.reason_fake_client), reasons.getItemAtPosition(2));
        // Clicks that row, using a view from the adapter as a tap would, then sends.
        reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
        Device.tapDialog(home, R.id.list_dialog_send);
        // Waits until the app has dropped the order and the stub holds status 16; the stub keeps
        // the sent reason under Reason.
        Device.secondsUntil(120, () -> status() == OrderStatus.UNKNOWN && server.orderStatus(1001) == 16);
        assertEquals(52, server.order(1001).get("Reason").getAsInt());
    }

    /** Job 14: fixes add distance, time and price by the city's tariff; pause stops it; GPS off (running or at start) prompts. */
    @Test
    public void taximeterCountsFromGpsFixes() throws Exception {
        arrived(1001);
        drive();
        TextView time = home.findViewById(R.id.counter_time), start = home.findViewById(R.id.counter_start_button);
        // From 53.90 to 53.93 is 0.03 degrees of latitude, about 3.339 km. The time is 37 seconds:
        // three 12-second steps after start plus the final second.
        assertEquals("03.34", ((TextView) home.findViewById(R.id.counter_distance)).getText().toString());
        assertEquals("00:37", time.getText().toString());
        // Reservation charge plus km times the city rate: 3.0 + 3.339 × 0.7 ≈ 5.34.
        assertEquals(3.0f + 3.339f * 0.7f, price(), 0.01f);
        assertEquals("Tariff : In town", ((TextView) home.findViewById(R.id.counter_tariff_plan)).getText().toString());
        // The start button toggles: this tap pauses, so 5 seconds later the time still reads
        // 00:37.
        start.performClick();
        Device.seconds(5);
        assertEquals("00:37", time.getText().toString());

        start.performClick();
        // Resumed, then GPS turned off: within 12 seconds the counter stops, shows Start again and
        // alerts, and the alert's button opens location settings.
        shadowOf((LocationManager) home.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.seconds(12);
        assertEquals(home.getString(R.string.msg_counter_enable_gps), alert(home));
        assertEquals("Start", start.getText().toString());
        Device.tapDialog(home, R.id.simple_dialog__btn);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // With GPS still off, pressing Start alerts again at once.
        start.performClick();
        assertEquals(home.getString(R.string.msg_counter_enable_gps), alert(home));
    }

    /** Job 14: a minivan order is priced at the city's cargo tariff. */
    @Test
    public void taximeterPricesAMinivanOrderAtTheCargoTariff() throws Exception {
        arrived(1002);
        drive();
        assertEquals("03.34", ((TextView) home.findViewById(R.id.counter_distance)).getText().toString());
        // At the cargo rates: 4.0 + 3.339 × 1.0 ≈ 7.34.
        assertEquals(4.0f + 3.339f * 1.0f, price(), 0.01f);
    }

    /** Job 14: the values are kept for the same order when the app is started again. */
    @Test
    public void taximeterKeepsItsValuesAcrossARestart() throws Exception {
        arrived(1001);
        drive();
        // Pauses, so the price saved in preferences stops changing before it is read.
        Device.tap(home, R.id.counter_start_button);
        float price = price();
        FragmentActivity login = (FragmentActivity) Device.launch().get();
        Device.answerPermissions(login, true);
        Device.fix(53.93, 27.56);
        Device.tap(login, R.id.fragment_sign_in_card);
        // The new home screen replaces the field, so every helper reads it from here on.
        home = (FragmentActivity) Device.next(login).get();
        Device.waitFor(() -> status() == OrderStatus.ARRIVED);
        assertEquals(3, tabs().getChildCount());
        assertEquals("03.34", ((TextView) home.findViewById(R.id.counter_distance)).getText().toString());
        // Exact equality: the restored price comes from the same saved value.
        assertEquals(price, price(), 0f);
    }

    /** Job 15: finish asks, sends CompleteOrder with the cost; the cost screen takes feedback, the home screen sends it. */
    @Test
    public void completingSendsTheCostAndFeedback() throws Exception {
        arrived(1001);
        Device.tap(home, R.id.counter_start_button);
        // No fix is fed after starting, so the cost is the reservation charge alone, 3.0.
        Device.pass(3);
        Device.tap(home, R.id.counter_finish_button);
        Device.tapDialog(home, R.id.confirmation_dialog__ok_btn);
        FragmentActivity done = (FragmentActivity) Device.next(home).get();
        assertEquals(13, server.orderStatus(1001));
        assertEquals(3.0, server.order(1001).get("Cost").getAsDouble(), 0);
        assertTrue(texts(done).contains("Соколова Анна"));
        taxi.gps.client.core.widget.PriceView cost = done.findViewById(R.id.complete_order_cost);
        assertEquals(3.0, (double) field(cost, "price"), 0);
        // PriceView splits the price into rubles and coins for drawing: 3.0 shows as 3 and 00, and
        // 12.29 as 12 and 29.
        assertEquals("3.00", field(cost, "rubles") + "." + field(cost, "coins"));
        cost.setPrice(12.29);
        assertEquals("12.29", field(cost, "rubles") + "." + field(cost, "coins"));
        Device.tap(done, R.id.complete_order_leave_feedback);
        Device.type(done, R.id.fragment_feedback_input, "Спасибо");
        Device.tap(done, R.id.fragment_feedback_send_btn);
        // Home, given the feedback screen's result, shows the sent alert.
        back(done);
        assertEquals(home.getString(R.string.feedback_sent), alert(home));
        // The stub's record of the feedback: customer and order ids, the message, and the driver's
        // phone as From.
        assertEquals("{\"CustomerId\":11,\"Message\":\"Спасибо\",\"OrderId\":1001,\"From\":\"+375291111111\"}",
                server.feedback().get(0).toString());
        assertEquals(OrderStatus.UNKNOWN, status());
        assertEquals(2, tabs().getChildCount());
    }

    /** Job 20: the accept screen, recreated by the system (the phone turned), still accepts. */
    @Test
    public void recreatedAcceptScreenStillAccepts() throws Exception {
        signIn();
        // The accept screen is recreated before any tap; one second lets the new instance show the
        // order.
        FragmentActivity accept = (FragmentActivity) show(1001).recreate().get();
        Device.seconds(1);
        assertTrue(texts(accept).containsAll(List.of("Привокзальная площадь, 3", "проспект Независимости, 16")));
        pickFiveMinutes(accept);
        back(accept);
        assertEquals(15, server.orderStatus(1001));
    }

    /** Job 20: the home screen, recreated at ARRIVED, shows the order and its counter, and the order still completes. */
    @Test
    public void recreatedHomeScreenCarriesTheOrderOn() throws Exception {
        arrived(1002);
        drive();
        // Recreates home while ARRIVED with the counter paused; the field is updated so the
        // helpers read the new instance.
        home = (FragmentActivity) homeScreen.recreate().get();
        Device.seconds(1);
        assertEquals(3, tabs().getChildCount());
        assertEquals("03.34", ((TextView) home.findViewById(R.id.counter_distance)).getText().toString());
        assertTrue(Device.texts(row()).contains("улица Немига, 3"));
        row().findViewById(R.id.item_order_client_phone_number).performClick();
        // The row's phone number dials order 1002's passenger, a different number from 1001's.
        assertEquals("tel:+375447654321", shadowOf(home).getNextStartedActivity().getDataString());
        Device.tap(home, R.id.counter_finish_button);
        Device.tapDialog(home, R.id.confirmation_dialog__ok_btn);
        Device.next(home);
        assertEquals(13, server.orderStatus(1002));
    }

    // ------------------------------------------------------------------ helpers

    private static OrderStatus status() {
        return AbstractApplication.getApp().getOrderStatus();
    }

    private static List<String> texts(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView());
    }

    private static String alert(FragmentActivity activity) {
        return message(activity, R.id.simple_dialog__message);
    }

    private static String message(FragmentActivity activity, int id) {
        return Device.dialogText(activity, id);
    }

    /** A value a custom-drawn view or map line keeps for drawing. */
    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not by its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static float price() {
        // The taximeter price the app saves under counter.price; 0 when none is saved.
        return AbstractApplication.getPreference().getFloat("counter.price", 0);
    }

    private ListView orders() {
        return home.findViewById(R.id.home_orders__listview);
    }

    private ViewGroup tabs() {
        return home.findViewById(R.id.home_taxi_tabs);
    }

    /** The first row of the orders list as laid out. */
    private View row() {
        // Lets the list lay out, so its first child exists; getChildAt returns null if nothing was
        // laid out.
        Device.pass(1);
        return orders().getChildAt(0);
    }

    /** Signs in and waits for the two submitted orders to be listed. */
    private void signIn() throws Exception {
        // The stub lists two submitted orders for this phone; the controller is kept for recreate.
        homeScreen = Device.signingIn("+375291111111");
        home = (FragmentActivity) homeScreen.get();
        Device.secondsUntil(120, () -> orders().getCount() == 2);
    }

    /** Taps the order's row; returns the accept screen it opens. */
    private FragmentActivity open(int orderId) throws Exception {
        return (FragmentActivity) show(orderId).get();
    }

    private ActivityController<? extends Activity> show(int orderId) throws Exception {
        ListView list = orders();
        // Clicks every row whose order has this id, then starts the activity that the click asked
        // for.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Order) list.getItemAtPosition(i)).getId() == orderId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return Device.next(home);
    }

    /** The screen finishes; the system hands its result to the home screen. */
    private void back(Activity screen) {
        Device.waitFor(screen::isFinishing);
        // Passes the finished screen's result code and intent to home, as the system would when
        // the screen closes.
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Device.idle();
    }

    private static void pickFiveMinutes(FragmentActivity accept) {
        Device.tap(accept, R.id.order_accept);
        Device.tapDialog(accept, R.id.view_arrival_time_5);
        Device.tapDialog(accept, R.id.dialog_approximate_time_send_btn);
    }

    /** Accepts the order. */
    private void reserve(int orderId) throws Exception {
        FragmentActivity accept = open(orderId);
        pickFiveMinutes(accept);
        back(accept);
    }

    /** The order accepted and confirmed by its passenger. */
    private void agreed(int orderId) throws Exception {
        signIn();
        reserve(orderId);
        // The stub returns 0 on approving; the app learns of it only from a later status poll.
        assertEquals(0, server.approveOrder(orderId));
        Device.secondsUntil(120, () -> status() == OrderStatus.AGREE);
    }

    private void arrived(int orderId) throws Exception {
        agreed(orderId);
        // Arrived is tapped only once the row shows it, which happens after AGREE.
        row().findViewById(R.id.item_order_arrived).performClick();
        Device.secondsUntil(120, () -> status() == OrderStatus.ARRIVED);
    }

    /**
     * The passenger gets in (the order check already scheduled comes and goes), the driver starts the
     * taximeter and drives 3.3 km north through Minsk; the service hands on a GPS fix every 12 s.
     */
    private void drive() {
        Device.seconds(12);
        Device.tap(home, R.id.counter_start_button);
        for (double lat : new double[] {53.90, 53.92, 53.93}) {
            // Each fix is followed by 12 seconds, so it is handed on to the running taximeter
            // before the next one.
            Device.fix(lat, 27.56);
            Device.seconds(12);
        }
        Device.seconds(1);
    }
}
