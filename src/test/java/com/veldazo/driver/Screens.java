/*
 * Renders the driver app's screens, dialogs and notifications into PNG files under /tmp/screens
 * through Robolectric's native graphics, on a fixed 360x640 dp hdpi device. The login test starts
 * the stub server, launches the first activity, answers its permissions and sets a location fix
 * before its shot. The screens test signs in and walks through home, its dialogs, the accept,
 * complete, profile and about screens, then two notifications. Every picture goes through shot or
 * notification, which draw into a bitmap via draw and write it via save. shot also dismisses each
 * dialog fragment it drew, so that dialog appears in only one picture.
 */
package com.veldazo.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.veldazo.driver.activities.AboutActivity;
import com.veldazo.driver.activities.DriverHomeActivity;
import com.veldazo.driver.utils.AppNotification;
import com.veldazo.driver.utils.NewOrderNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Order;

/**
 * Not a test: draws each screen, dialog and notification into /tmp/screens/*.png to look at.
 * Run with -Dtest=Screens -Dsurefire.failIfNoSpecifiedTests=false and the stub args.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Screens {

    /**
     * Runs after each test, so a server started by one test does not stay up into the next.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void login() throws Exception {
        StubServer.start();
        // Permissions are answered and a fix is given before the shot, and shot idles the looper
        // afterwards, so whatever the activity does on those events is drawn.
        Activity login = Device.launch().get();
        Device.answerPermissions(login, true);
        Device.fix(Device.LAT, Device.LNG);
        shot(login, "login");
    }

    @Test
    public void screens() throws Exception {
        DriverHomeActivity home = (DriverHomeActivity) Device.signIn("+375291111111");
        Device.fix(Device.LAT, Device.LNG);
        shot(home, "home");
        ListView list = home.findViewById(R.id.home_orders__listview);
        // Moves the paused main looper's clock on 11 s so work scheduled within that time runs.
        // The list must then hold at least one order, because item 0 is opened below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the orders poller
        Device.waitFor(() -> list.getAdapter().getCount() > 0);
        shot(home, "home_orders");

        // Each dialog is shown and shot before the next one. shot dismisses the dialog fragments
        // it drew, so the following picture starts from the bare home screen.
        home.showAlertDialog(home.getString(R.string.active_order_exist));
        shot(home, "dlg_simple");
        home.showAlertDialog(Error.NO_INTERNET);
        shot(home, "dlg_confirmation");
        home.showMaterialProgressDialog(home.getString(R.string.completing_order));
        shot(home, "dlg_progress");
        home.showChoiceListDailog("Choice", Arrays.asList("5", "10", "15"), null);
        shot(home, "dlg_choice");
        // displayPhoneCallDialog is not public, so it goes through call, which finds it by name.
        call(home, "displayPhoneCallDialog", "+375331234567", home.getString(R.string.err_client_canceled_order));
        shot(home, "dlg_phone");

        Order order = (Order) list.getAdapter().getItem(0);
        // Clicking row 0 opens the order taken as item 0 above. Device.next gives the activity
        // that home started next.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity accept = Device.next(home).get();
        shot(accept, "accept");
        Device.tap(accept, R.id.order_accept);
        shot(accept, "dlg_arrival_time");
        accept.finish();

        // Passes 12.5 with the customer and id of the order opened above. 12.5 reaches the method
        // as a boxed Double, which invoke unboxes for a double parameter.
        call(home, "showCompleteOrderScreen", 12.5, order.getCustomer(), order.getId());
        Activity complete = Device.next(home).get();
        shot(complete, "complete");
        Device.tap(complete, R.id.complete_order_leave_feedback);
        shot(complete, "complete_feedback");
        call(home, "openRegistrationActivity");
        Activity profile = Device.next(home).get();
        // Shows pages 0, 1 and 2 of the profile pager in turn. shot idles after each switch, so
        // the page has settled before it is drawn.
        for (int i = 0; i < 3; i++) {
            ((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(i);
            shot(profile, "profile" + i);
        }
        // AboutActivity is built and set up directly rather than started from home.
        shot(Robolectric.buildActivity(AboutActivity.class).setup().get(), "about");

        // The count goes in as a String under the notification's own key. AppNotification gets an
        // empty Bundle.
        Bundle b = new Bundle();
        b.putString(NewOrderNotification.KEY_NUM_OF_NEW_ORDERS, "3");
        notification(new NewOrderNotification(b).buildNotification(home), "notification_79");
        notification(new AppNotification(new Bundle()).buildNotification(home), "notification_113");
    }

    /** Calls the activity's own non-public method of that name. */
    private static void call(Object target, String name, Object... args) throws Exception {
        // Walks from the runtime class up through each superclass and invokes every declared
        // method with that name, whatever its access. args must fit each such method's parameters
        // or invoke throws. A name found nowhere does nothing.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                }
            }
        }
    }

    /** Lets animations and downloads finish, draws the window and its dialogs (dimmed under). */
    private static void shot(Activity activity, String name) throws Exception {
        // Runs 20 rounds of 100 ms looper time plus a 50 ms real sleep. That runs 2 s of scheduled
        // work and gives other threads about 1 s to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        draw(decor, b);
        // The activity must be a FragmentActivity or the cast throws. Only dialog fragments whose
        // dialog exists are drawn.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                // Alpha 0x99 black (153 of 255, about 60 %) dims what is already drawn before the
                // dialog's window is centred on top. With two dialogs, the first one is dimmed
                // twice.
                new Canvas(b).drawColor(0x99000000);
                draw(((DialogFragment) f).getDialog().getWindow().getDecorView(), b);
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        save(b, name);
    }

    private static void notification(Notification n, String name) throws Exception {
        // Uses the expanded layout when the notification has one, else the normal one, inflated
        // with the app context.
        View v = (n.bigContentView != null ? n.bigContentView : n.contentView).apply(Device.app(), null);
        // Converts 360 dp to pixels: at hdpi the density is 1.5, so w is 540.
        int w = (int) (360 * Device.app().getResources().getDisplayMetrics().density);
        // A height spec of 0 is UNSPECIFIED mode, so the view takes its own height.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), 0);
        v.layout(0, 0, w, v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(w, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Fills the bitmap before drawing, so transparent parts of the layout come out light grey
        // instead of clear.
        b.eraseColor(0xFFFAFAFA);
        draw(v, b);
        save(b, name);
    }

    /** Draws the view centred onto the bitmap. */
    private static void draw(View v, Bitmap b) {
        Canvas canvas = new Canvas(b);
        // Offsets by half the size difference. A 480x300 view on a 540x960 bitmap lands at (30,
        // 330), and a view of the bitmap's own size lands at (0, 0).
        canvas.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
        v.draw(canvas);
    }

    private static void save(Bitmap b, String name) throws Exception {
        // The result of mkdirs is ignored, and a file of the same name is overwritten. PNG is
        // lossless, so the quality of 100 has no effect.
        new java.io.File("/tmp/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
