/*
 * Drives the core's server calls through ApiRequestFacade, the token request, the play-services
 * check and the address worker, all against StubServer. Each test starts the stub itself, and the
 * @After hook stops it. ticket logs a phone in at the stub and packs the returned ticket and
 * profile id, which each call then carries. await hands a list-appending callback to the call and
 * blocks through Device.waitFor until the first result lands; status narrows it to StatusResponse.
 * The order and token tests check both the response and the stub's own record.
 */
package taxi.gps.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.veldazo.driver.Device;
import com.veldazo.driver.network.request.ReserveOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;
import taxi.gps.client.core.activity.AbstractHomeActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.ApiRequestFacade;
import taxi.gps.client.core.network.GetGCMTokenRequest;
import taxi.gps.client.core.network.request.RegisterGcmTokenRequest;
import taxi.gps.client.core.network.response.ReserveOrderResponse;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.network.yandex.OnYandexAddressResultListener;
import taxi.gps.client.core.network.yandex.YandexGeocoderRequest;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.network.yandex.YandexGetAddressWorker;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/** Job 19: the core's calls that a caller makes, against the replacement server and geocoder. */
@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest {

    /**
     * These phones are used both to log in and to look up profile ids, order state and tokens at
     * the stub.
     */
    private static final String DRIVER = "+375291111111", PASSENGER = "+375331234567";
    /**
     * ORDER is the stub's order id. The other three are status codes that orderStatus is compared
     * against after each step.
     */
    private static final int ORDER = 1001, AGREE = 17, ARRIVED = 10, CANCELED = 12;

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void passengerApprovesDriverArrivesPassengerCancels() {
        StubServer server = StubServer.start();
        Ticket passenger = ticket(server, PASSENGER), driver = ticket(server, DRIVER);
        // The order is built from the stub's own JSON with Gson and gets an arrival time of 5
        // before it is reserved.
        Order order = GsonUtil.fromJson(server.order(ORDER).toString(), Order.class);
        order.setArriveIn(5);
        // The driver reserves it through the generic makeHttpRequest with a POST to ReserveOrder.
        // The response is awaited but not checked, so the reservation is done before the passenger
        // approves.
        CoreCallsTest.<ReserveOrderResponse>await(cb -> ApiRequestFacade.makeHttpRequest(cb, new HttpRequest.RequestParam<ReserveOrderResponse>(
                HttpRequest.getUrl("ReserveOrder"), HttpRequest.RequestType.POST, new ReserveOrderRequest(driver, order),
                ReserveOrderResponse.class, "ru", AbstractApplication.getVersionCode())));

        // Each step must answer valid and move the stub's order on: approve gives 17, arrive gives
        // 10, cancel gives 12.
        assertTrue(status(cb -> ApiRequestFacade.approveOrder(passenger, cb, "ru")).isValid());
        assertEquals(AGREE, server.orderStatus(ORDER));
        assertTrue(status(cb -> ApiRequestFacade.arriveOrder(driver, cb, "ru")).isValid());
        assertEquals(ARRIVED, server.orderStatus(ORDER));
        assertTrue(status(cb -> ApiRequestFacade.cancelOrder(passenger, cb, "ru")).isValid());
        assertEquals(CANCELED, server.orderStatus(ORDER));
    }

    /** Refusals come back as the Error of their code; an unreachable server as SERVER_NOT_RESPOND. */
    @Test
    public void refusedAndUnansweredCallsReachTheCallbackAsErrors() {
        StubServer server = StubServer.start();
        Ticket passenger = ticket(server, PASSENGER), driver = ticket(server, DRIVER);
        // With no reservation made, the passenger can still cancel. An arrive call sent afterwards
        // with the passenger's ticket is refused and comes back as CLIENT_CANCELED_ORDER.
        assertTrue(status(cb -> ApiRequestFacade.cancelOrder(passenger, cb, "ru")).isValid());
        assertEquals(Error.CLIENT_CANCELED_ORDER, status(cb -> ApiRequestFacade.arriveOrder(passenger, cb, "ru")).getError());
        // Stopping the stub mid-test makes the next call fail to connect. The callback still gets
        // a StatusResponse, carrying SERVER_NOT_RESPOND.
        StubServer.stop();
        assertEquals(Error.SERVER_NOT_RESPOND, status(cb -> ApiRequestFacade.approveOrder(passenger, cb, "ru")).getError());
    }

    @Test
    public void gcmRegistrationIdIsRegisteredWithTheServer() {
        StubServer server = StubServer.start();
        Ticket driver = ticket(server, DRIVER);
        // The token request runs on the cached executor, and its result reaches cb through the
        // message built by buildUiMessage, where await picks it up.
        String regId = CoreCallsTest.<String>await(cb -> AsyncExecutor.startTaskInCached(
                new GetGCMTokenRequest(Device.app(), AbstractApplication.buildUiMessage(cb))));
        assertFalse(regId.isEmpty());
        // The token is sent with the driver's ticket to the URL from RegisterGcmTokenRequest. The
        // stub must then hold that same token under the driver's phone.
        assertTrue(status(cb -> ApiRequestFacade.makeHttpRequest(cb, new HttpRequest.RequestParam<StatusResponse>(
                HttpRequest.getUrl(RegisterGcmTokenRequest.URL_REQUEST), HttpRequest.RequestType.POST,
                new RegisterGcmTokenRequest(driver, regId), StatusResponse.class, "ru",
                AbstractApplication.getVersionCode()))).isValid());
        assertEquals(regId, server.gcmToken(DRIVER));
    }

    /** This device has no Play services: the check says so with play-services' own dialog, and the app goes on. */
    @Test
    public void playServicesCheckOnADeviceWithoutThem() throws Exception {
        StubServer.start();
        Activity home = Device.signIn(DRIVER);
        // checkPlayServices is not public, so it is called through reflection on the class that
        // declares it.
        Method check = AbstractHomeActivity.class.getDeclaredMethod("checkPlayServices");
        check.setAccessible(true);
        assertFalse((Boolean) check.invoke(home));
        // SERVICE_INVALID (9): user-recoverable, so play-services shows its own "not supported" dialog.
        assertEquals(9, GooglePlayServicesUtil.isGooglePlayServicesAvailable(home));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button and idling must close the dialog without starting another
        // activity or finishing home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void geocoderTurnsPositionIntoAddressAndTextIntoPlaces() {
        StubServer.start();
        // A point lookup must find an object of exact precision, and a known street text must find
        // an object. An unknown place text finds nothing, which the listener records as null.
        List<Object> found = geocode(new YandexGeocoderRequest(new YandexGeocoderRequest.GeoPoint(27.5530, 53.9046)));
        assertEquals("exact", ((YandexGeocoderResponse.GeoObject) found.get(0)).getMetaDataProperty()
                .getGeocoderMetaData().getPrecision());
        assertTrue(geocode(new YandexGeocoderRequest("Немига 3")).get(0) instanceof YandexGeocoderResponse.GeoObject);
        assertNull(geocode(new YandexGeocoderRequest("Нигдеград")).get(0));

        // A worker cancelled before its answer comes tells its listener nothing.
        List<Object> cancelled = new ArrayList<>();
        // The worker is cancelled right after start. A second, uncancelled lookup with the same
        // text then runs to its answer, and ten settle rounds give any late delivery time to reach
        // the first listener, whose list must stay empty.
        YandexGetAddressWorker worker = worker(new YandexGeocoderRequest("Немига 3"), cancelled);
        worker.start();
        worker.cancel();
        geocode(new YandexGeocoderRequest("Немига 3"));
        for (int i = 0; i < 10; i++) {
            Device.settle();
        }
        assertTrue(cancelled.isEmpty());
        // With no active network, the lookup reports not found (null) instead of leaving the
        // listener waiting.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(geocode(new YandexGeocoderRequest("Немига 3")).get(0));
    }

    /** What the worker hands its listener: the found object, or null for "not found". */
    private static List<Object> geocode(YandexGeocoderRequest request) {
        // Blocks until the listener has been called once and returns the list; get(0) is the found
        // object or null.
        List<Object> out = new ArrayList<>();
        worker(request, out).start();
        Device.waitFor(() -> !out.isEmpty());
        return out;
    }

    /** A worker that puts what it hands its listener into out. */
    private static YandexGetAddressWorker worker(YandexGeocoderRequest request, List<Object> out) {
        // onAddressFound adds the object and onAddressNotFound adds null. A null entry still
        // counts as an answer and ends the wait in geocode.
        return new YandexGetAddressWorker(request, new OnYandexAddressResultListener() {
            @Override
            public void onAddressFound(YandexGeocoderResponse.GeoObject result) {
                out.add(result);
            }

            @Override
            public void onAddressNotFound() {
                out.add(null);
            }
        }, YandexGetAddressWorker.Precision.HIGH);
    }

    private static Ticket ticket(StubServer server, String phone) {
        // Both values come straight from the stub's own methods for that phone.
        Ticket t = new Ticket();
        t.setTicket(server.login(phone));
        t.setId(server.profileId(phone));
        return t;
    }

    private static StatusResponse status(Consumer<UICallback<StatusResponse>> call) {
        return await(call);
    }

    /** Starts the call and runs the main looper until its callback has the result. */
    private static <T> T await(Consumer<UICallback<T>> call) {
        List<T> out = new ArrayList<>();
        // out::add serves as the UICallback. If it fires more than once, only the first value is
        // returned.
        call.accept(out::add);
        Device.waitFor(() -> !out.isEmpty());
        return out.get(0);
    }
}
