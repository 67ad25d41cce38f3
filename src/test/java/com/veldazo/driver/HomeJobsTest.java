/*
 * Robolectric tests that run the driver app against the stub server. Each test signs in a new user
 * through Device.signIn, which launches the app and starts the server, then plays the phone's part
 * with location fixes, taps, menu items and clock steps. It then checks the screen, the
 * notifications and what the server recorded: position updates, profile status and the names of
 * calls received. The helpers at the bottom read map overlays, tab titles and notification views,
 * and turn the server's JSON into short strings the assertions compare. The @After method stops
 * the server after every test, so no test inherits another's server.
 */
package com.veldazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.driver.activities.DriverHomeActivity;
import com.veldazo.driver.activities.LoginActivity;
import com.veldazo.driver.fragments.DriverMapFragment;
import com.veldazo.driver.utils.AppNotification;
import com.veldazo.driver.utils.NewOrderNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Jobs 5 to 9: home screen, position reports, busy / free, new orders, cars nearby. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Every test signs in with this number, and lastUpdate reads this profile's position updates.
     */
    private static final String PHONE = "+375291111111";
    /**
     * Status code the last report carries after the home screen closes. The tests expect 18 after
     * "Free" and 19 after "Busy".
     */
    private static final int OFFLINE = 30;

    /**
     * Runs even when a test fails, so a server started by signIn never outlives its test.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    // ------------------------------------------------------------------ job 5: home screen

    @Test
    public void homeShowsTabsDriverOnMapNotificationAndAsksBeforeExit() throws Exception {
        // Cast to FragmentActivity because dialogView and tapDialog look through the support
        // fragment manager.
        FragmentActivity home = (FragmentActivity) Device.signIn(PHONE);
        // A second fix away from Device.LAT/LNG, so the marker and centre checks show the app
        // follows new fixes and not just the sign-in fix.
        Device.fix(53.91, 27.57);
        ViewGroup tabs = home.findViewById(R.id.home_taxi_tabs);
        ViewPager pager = home.findViewById(R.id.driver_home_view_pager);
        assertEquals(Arrays.asList("ORDERS", "MAP"), Device.texts(tabs));
        // The pager opens on index 1 (MAP), and the assertion expects that tab's text in white.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, tabText(tabs, 1).getCurrentTextColor());
        // Markers read as title@lat,lng with four decimals, so the fix 53.91 shows as 53.9100.
        assertEquals(Arrays.asList("You@53.9100,27.5700"), markers(home));
        assertCentre(home, 53.91, 27.57);

        // The app keeps an ongoing notification while home is open. Its content intent must reopen
        // DriverHomeActivity.
        Notification running = notification(AppNotification.ID);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Arrays.asList("VeldaZo Driver", home.getString(R.string.label_app_running)), texts(running));
        assertEquals(DriverHomeActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

        // The my-location button stays hidden while the map is centred on the driver. A drag moves
        // the centre by more than 0.001 degrees of latitude and shows it, and a tap recentres the
        // map and hides it again.
        View myLocation = home.findViewById(R.id.home_my_location_icon);
        assertEquals(View.GONE, myLocation.getVisibility());
        drag(home);
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        assertTrue(Math.abs(map(home).getMapDisplayer().getMapView().getMapCenter().getLatitude() - 53.91) > 0.001);
        Device.tap(home, R.id.home_my_location_icon);
        assertEquals(View.GONE, myLocation.getVisibility());
        assertCentre(home, 53.91, 27.57);

        // Tabs switch the pager by click.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.WHITE, tabText(tabs, 0).getCurrentTextColor());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Back does not finish the screen at once. It raises a confirmation, and Cancel leaves the
        // activity running.
        home.onBackPressed();
        Device.waitFor(() -> Device.dialogView(home, R.id.confirmation_dialog__message) != null);
        assertEquals(home.getString(R.string.dlg_exit),
                ((TextView) Device.dialogView(home, R.id.confirmation_dialog__message)).getText().toString());
        Device.tapDialog(home, R.id.confirmation_dialog__cancel_btn);
        assertFalse(home.isFinishing());
        // Once home is destroyed, the running notification must be gone.
        close(home);
        assertTrue(home.isDestroyed());
        assertNull(manager().getNotification(AppNotification.ID));
    }

    // ------------------------------------------------------------------ job 6: position reports

    @Test
    public void fixesGoOutAsFreeAndOfflineWhenHomeCloses() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        Device.fix(53.91, 27.57);
        // lastUpdate returns "lat,lng,status", so this waits until the new fix has been reported
        // with status 18.
        Device.waitFor(() -> "53.91,27.57,18".equals(lastUpdate(server)));
        close(home);
        // Closing home sends one more report at the last position with status 30, and the server's
        // profile keeps that status.
        Device.waitFor(() -> "53.91,27.57,30".equals(lastUpdate(server)));
        assertEquals(OFFLINE, server.profile(PHONE).get("Status").getAsInt());
    }

    @Test
    public void removedProfileSendsDriverBackToLogin() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        // The profile is removed before the fix, so the report that follows is what must send the
        // driver to login.
        server.removeProfile(PHONE);
        Device.fix(53.91, 27.57);
        Device.waitFor(home::isFinishing);
        assertBackAtLogin(home);
    }

    // ------------------------------------------------------------------ job 7: busy / free

    @Test
    public void menuSetsBusyOrFreeAndTheNextReportCarriesIt() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        View status = home.findViewById(R.id.home__driver_user_status);
        assertEquals(Arrays.asList("Free"), Device.texts(status));

        // The status text changes as soon as the menu item is chosen, before any report, and the
        // next fix's report carries 19.
        Device.menu(home, R.id.action_busy);
        assertEquals(Arrays.asList("Busy"), Device.texts(status));
        Device.fix(53.91, 27.57);
        Device.waitFor(() -> "53.91,27.57,19".equals(lastUpdate(server)));

        Device.menu(home, R.id.action_free);
        assertEquals(Arrays.asList("Free"), Device.texts(status));
        Device.fix(53.92, 27.58);
        // secondsUntil steps the clock a second at a time for up to 60 seconds, so a report sent
        // from an app timer still arrives.
        Device.secondsUntil(60, () -> "53.92,27.58,18".equals(lastUpdate(server)));
    }

    // ------------------------------------------------------------------ job 8: new orders

    @Test
    public void polledOrdersFillListAndTitleAndNewIdsNotify() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        ViewGroup tabs = home.findViewById(R.id.home_taxi_tabs);
        // Orders arrive by polling on the app's timers, and the tab title shows the count in
        // parentheses.
        Device.secondsUntil(60, () -> title(tabs).equals("ORDERS (2)"));
        assertEquals(Arrays.asList("Client Соколова Анна", "From:", "Привокзальная площадь, 3", "To:",
                "проспект Независимости, 16", "Client Кравченко Павел", "From:", "улица Немига, 3", "To:",
                "Национальный аэропорт Минск"), Device.texts(home.findViewById(R.id.home_orders__listview)));
        assertEquals(Arrays.asList("VeldaZo Driver", "2 NEW ORDERS!"), texts(notification(NewOrderNotification.ID)));

        // After the user dismisses it, waiting for one more GetSubmittedOrders poll checks that
        // the same orders do not notify again. settle lets that reply reach the main thread before
        // the null check.
        dismiss(NewOrderNotification.ID);
        int calls = count(server, "GetSubmittedOrders");
        Device.secondsUntil(60, () -> count(server, "GetSubmittedOrders") > calls);
        Device.settle();
        assertNull(manager().getNotification(NewOrderNotification.ID));

        // A third order raises the count to 3, and the notification counts only the order not seen
        // before: "1 NEW ORDER!".
        server.submitOrder("+375331234567", 3, 4);
        Device.secondsUntil(60, () -> title(tabs).equals("ORDERS (3)"));
        assertEquals(Arrays.asList("VeldaZo Driver", "1 NEW ORDER!"), texts(notification(NewOrderNotification.ID)));
    }

    @Test
    public void orderWhileAwayNotifiesUntilDriverReturnsAndTakenOrdersLeaveTheList() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        ViewGroup tabs = home.findViewById(R.id.home_taxi_tabs);
        Device.secondsUntil(60, () -> title(tabs).equals("ORDERS (2)"));
        // Pause and stop stand in for the app going to the background. An order that comes in then
        // still notifies, and resuming the screen clears the notification.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        dismiss(NewOrderNotification.ID);
        server.submitOrder("+375447654321", 4, 0);
        Device.secondsUntil(60, () -> title(tabs).equals("ORDERS (3)"));
        assertEquals(Arrays.asList("VeldaZo Driver", "1 NEW ORDER!"), texts(notification(NewOrderNotification.ID)));
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        assertNull(manager().getNotification(NewOrderNotification.ID));

        // Cancels ids 1001 to 1003 on the server. The test then expects the list empty, the count
        // gone from the title and the empty view shown.
        for (int id : new int[]{1001, 1002, 1003}) {
            server.cancelOrder(id);
        }
        Device.secondsUntil(60, () -> title(tabs).equals("ORDERS"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_orders__empty).getVisibility());
        assertEquals(0, ((ListView) home.findViewById(R.id.home_orders__listview)).getCount());
    }

    @Test
    public void blockedProfileEndsTheSession() throws Exception {
        StubServer server = StubServer.start();
        FragmentActivity home = (FragmentActivity) Device.signIn(PHONE);
        // Blocking is found by polling, and the test expects the blocked message before any
        // FindProfiles call. The dialog's button ends the session at login.
        server.setBlocked(PHONE, true);
        Device.secondsUntil(60, () -> Device.dialogView(home, R.id.simple_dialog__message) != null);
        assertEquals(home.getString(R.string.err_profile_blocked),
                ((TextView) Device.dialogView(home, R.id.simple_dialog__message)).getText().toString());
        assertFalse(server.calls().contains("FindProfiles"));
        Device.tapDialog(home, R.id.simple_dialog__btn);
        assertBackAtLogin(home);
    }

    // ------------------------------------------------------------------ job 9: cars nearby

    @Test
    public void polledCarsShowFreeAndBusyMarkers() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        Device.fix(53.91, 27.57);
        // Three markers are expected: the driver first, then two other cars from the server.
        Device.secondsUntil(60, () -> markers(home).size() == 3);
        assertEquals(Arrays.asList("You@53.9100,27.5700", "Новик Дмитрий Олегович@53.9100,27.5800",
                "Жук Сергей Петрович@53.8850,27.5300"), markers(home));
        List<OverlayItem> items = map(home).getMapDisplayer().getOverlays();
        // Drawables loaded from the same resource share a ConstantState, so assertSame tells which
        // resource, free or busy, each marker uses.
        assertSame(marker(home, R.drawable.marker_free), items.get(1).getDrawable().getConstantState());
        assertSame(marker(home, R.drawable.marker_busy), items.get(2).getDrawable().getConstantState());

        // Removing a profile removes its car on the next poll, leaving the driver and one other
        // marker.
        server.removeProfile("+375292222222");
        Device.secondsUntil(60, () -> markers(home).size() == 2);
        assertEquals("Жук Сергей Петрович@53.8850,27.5300", markers(home).get(1));
    }

    // ------------------------------------------------------------------ helpers

    private static DriverMapFragment map(Activity home) {
        // The tag under which the test finds the MAP page's fragment.
        return (DriverMapFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("fragment:1");
    }

    /** The markers on the map as title@lat,lng. */
    private static List<String> markers(Activity home) {
        List<String> out = new ArrayList<>();
        for (Object overlay : map(home).getMapDisplayer().getMapView().getOverlays()) {
            // Only items of ItemizedIconOverlay layers are counted. Other overlays on the map view
            // are skipped.
            if (overlay instanceof ItemizedIconOverlay) {
                for (int i = 0; i < ((ItemizedIconOverlay<?>) overlay).size(); i++) {
                    OverlayItem item = ((ItemizedIconOverlay<?>) overlay).getItem(i);
                    IGeoPoint p = item.getPoint();
                    // Locale.ROOT keeps the dot as the decimal separator whatever the default
                    // locale.
                    out.add(item.getTitle() + String.format(Locale.ROOT, "@%.4f,%.4f", p.getLatitude(), p.getLongitude()));
                }
            }
        }
        return out;
    }

    private static Object marker(Activity home, int drawable) {
        // Compared by identity in the marker test, so this returns the shared ConstantState and
        // not a new drawable.
        return home.getResources().getDrawable(drawable).getConstantState();
    }

    private static void assertCentre(Activity home, double lat, double lng) {
        // Both coordinates are checked to within 1e-4 degrees.
        IGeoPoint centre = map(home).getMapDisplayer().getMapView().getMapCenter();
        assertEquals(lat, centre.getLatitude(), 1e-4);
        assertEquals(lng, centre.getLongitude(), 1e-4);
    }

    /** The user drags the map down by a finger's swipe. */
    private static void drag(Activity home) {
        // A finger goes down at the map's horizontal middle, a third of the way down. It moves in
        // five 20-pixel steps, 20 ms apart, and lifts 100 pixels lower. idle then runs whatever
        // the gesture posted.
        MapView mapView = map(home).getMapDisplayer().getMapView();
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        float x = at[0] + mapView.getWidth() / 2f, y = at[1] + mapView.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 100, 0));
        Device.idle();
    }

    private static String title(ViewGroup tabs) {
        // The first tab's text carries the orders count, for example "ORDERS (2)", or just
        // "ORDERS" when the list is empty.
        return tabText(tabs, 0).getText().toString();
    }

    /** The user swipes the notification away. */
    private static void dismiss(int id) {
        ((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private static TextView tabText(ViewGroup tabs, int index) {
        // Each tab's label is the view with id view_tab_text inside that tab's child view.
        return tabs.getChildAt(index).findViewById(R.id.view_tab_text);
    }

    /** Back, "Yes" on the exit question, and the system destroys the finished screen. */
    private static void close(Activity home) {
        // After "Yes" the activity only marks itself finishing. Pause, stop and destroy are called
        // by hand here, as the system would call them.
        home.onBackPressed();
        Device.tapDialog((FragmentActivity) home, R.id.confirmation_dialog__ok_btn);
        assertTrue(home.isFinishing());
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        system.callActivityOnDestroy(home);
        Device.idle();
    }

    private static void assertBackAtLogin(Activity home) {
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means login replaces the whole task, not just the home screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static String lastUpdate(StubServer server) {
        JsonArray updates = server.positionUpdates(PHONE);
        // Returns null before any report, so the waitFor and secondsUntil conditions compare false
        // instead of failing.
        if (updates.size() == 0) {
            return null;
        }
        JsonObject last = updates.get(updates.size() - 1).getAsJsonObject();
        JsonObject p = last.getAsJsonObject("position");
        // For position {Latitude 53.91, Longtitude 27.57} and status 18 this gives
        // "53.91,27.57,18", matching the strings the tests wait for.
        return p.get("Latitude").getAsDouble() + "," + p.get("Longtitude").getAsDouble() + "," + last.get("status");
    }

    private static int count(StubServer server, String request) {
        // Counts how many times the named request appears in the server's call log.
        return (int) server.calls().stream().filter(request::equals).count();
    }

    private static org.robolectric.shadows.ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification notification(int id) {
        // Fails with the id in its message when the notification is missing.
        Notification n = manager().getNotification(id);
        assertTrue("notification " + id, n != null);
        return n;
    }

    /** The texts of the notification's expanded view. */
    private static List<String> texts(Notification n) {
        // Inflates the expanded RemoteViews into a throwaway FrameLayout parent and collects its
        // visible texts, the app name first.
        return Device.texts(n.bigContentView.apply(Device.app(), new FrameLayout(Device.app())));
    }
}
