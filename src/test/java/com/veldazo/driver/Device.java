package com.veldazo.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import taxi.gps.client.core.widget.TextInput;

/**
 * Does for the tests and the start what the phone and its user do: launches the app from its
 * launcher intent, answers the permission dialog, gives location fixes, types and taps, and waits
 * for the app's background requests to come back to the main thread.
 */
public final class Device {

    public static final double LAT = 53.9045, LNG = 27.5615;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity named by the manifest, as the phone's launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        hostService();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, launch).setup();
    }

    /** The system creates the app's bound service when an activity binds it. */
    private static void hostService() {
        com.veldazo.driver.services.DriverTaxiService service =
                Robolectric.buildService(com.veldazo.driver.services.DriverTaxiService.class).create().get();
        Intent intent = new Intent(app(), com.veldazo.driver.services.DriverTaxiService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /** The user answers the permission dialog the activity raised. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return; // all granted before: no dialog
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The device's GPS and network providers report a fix. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the clock until the condition holds (background requests post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The device's clock runs as long: Picasso hands downloaded photos on after a delay.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** The device's clock runs that long at once: the app's timers due by then fire. */
    public static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** Lets a reply that the server has sent reach the main thread. */
    public static void settle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** The clock runs a second at a time, the server's replies reaching the main thread in between. */
    public static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            pass(1);
            settle();
        }
    }

    /** The clock runs a second at a time until the condition holds, for at most that many seconds. */
    public static void secondsUntil(int maxSeconds, BooleanSupplier condition) {
        for (int i = 0; i < maxSeconds && !condition.getAsBoolean(); i++) {
            seconds(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void type(Activity activity, int textInputId, String text) {
        ((TextInput) activity.findViewById(textInputId)).getEditText().setText(text);
    }

    public static void tap(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    /** The view with that id in the first shown dialog fragment of the activity, or null. */
    public static View dialogView(android.support.v4.app.FragmentActivity activity, int viewId) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                View v = ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(viewId);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The text of a dialog's view, once it shows. */
    public static String dialogText(android.support.v4.app.FragmentActivity activity, int viewId) {
        waitFor(() -> dialogView(activity, viewId) != null);
        return ((TextView) dialogView(activity, viewId)).getText().toString();
    }

    /** Taps the item of the action bar's menu (filled on the next frame); returns the item. */
    public static android.view.MenuItem menu(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        android.view.Menu menu = ((android.support.v7.widget.Toolbar)
                activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        android.view.MenuItem item = menu.findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no menu item " + itemId);
        }
        menu.performIdentifierAction(itemId, 0);
        idle();
        return item;
    }

    /** Taps a view of a dialog, once it shows. */
    public static void tapDialog(android.support.v4.app.FragmentActivity activity, int viewId) {
        waitFor(() -> dialogView(activity, viewId) != null);
        dialogView(activity, viewId).performClick();
        idle();
    }

    /**
     * A new user signs in: launches the app, allows its permissions, has a fix, asks for a promo
     * code, reads it from the SMS (the server's log), types it and taps sign-in. Returns the home
     * screen that opens.
     */
    public static Activity signIn(String phone) throws Exception {
        return signingIn(phone).get();
    }

    /** As signIn, but returns the home screen's controller, for the system to recreate it. */
    public static ActivityController<? extends Activity> signingIn(String phone) throws Exception {
        stubserver.StubServer.start();
        android.support.v4.app.FragmentActivity login = (android.support.v4.app.FragmentActivity) launch().get();
        answerPermissions(login, true);
        fix(LAT, LNG);
        type(login, taxi.gps.client.core.R.id.fragment_get_promo_code__phone_number_input, phone);
        tap(login, taxi.gps.client.core.R.id.fragment_get_promo_code_card);
        tapDialog(login, taxi.gps.client.core.R.id.simple_dialog__btn);
        type(login, taxi.gps.client.core.R.id.fragment_sign_up__promo_code_input,
                stubserver.StubServer.start().lastPromoCode(phone));
        tap(login, taxi.gps.client.core.R.id.fragment_sign_in_card);
        return next(login);
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(clazz, started[0]).setup();
    }

    /** Every text on the screen, in layout order, visible views only. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.support.design.widget.TextInputLayout
                && ((android.support.design.widget.TextInputLayout) view).getHint() != null) {
            out.add("[" + ((android.support.design.widget.TextInputLayout) view).getHint() + "]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG (needs GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The phone can play its sounds (the app's raw resources), as a real MediaPlayer would. */
    public static void playableSounds() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }
}
