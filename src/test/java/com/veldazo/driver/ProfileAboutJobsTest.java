/*
 * Checks the profile screen opened from the home menu: what it shows, saving with and without
 * changes, the car gallery and the avatar. It also checks the about screen and the analytics
 * events written to the FlurryAgent log. Each test but the last signs in against a newly started
 * StubServer, which the After hook stops; the taximeter statistics test needs no server and drives
 * a Counter directly. menu taps an action-bar item and starts what it launched, if anything. text
 * prefers a shown dialog's view, photos counts downloaded images in a view tree, and flurry
 * collects the messages ShadowLog captured under the FlurryAgent tag.
 */
package com.veldazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldazo.driver.activities.AboutActivity;
import com.veldazo.driver.utils.PreferensUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import taxi.gps.client.core.Flurry;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.util.Counter;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.widget.GalleryPhotoView;
import taxi.gps.client.core.widget.PhotoView;

/** Jobs 16 to 18: the profile screen and its saving, the about screen, analytics events. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutJobsTest {

    private static final String PHONE = "+375291111111";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void profileShowsDriverCarPhotosTariffsAndSavingWithoutChangesRefreshesHome() throws Exception {
        StubServer.start();
        Activity home = Device.signIn(PHONE);
        // The returned controller is later used to address home's result to the right request.
        ActivityController<? extends Activity> opened = menu(home, R.id.action_profile, "Profile");
        FragmentActivity profile = (FragmentActivity) opened.get();
        List<String> texts = Device.texts(profile.getWindow().getDecorView());
        // The driver's names, the car's model, plate and colour, and the tariff values.
        for (String shown : new String[] {"Алексей", "Ковалёв", "Игоревич", "Skoda Octavia", "1234 AB-7", "белый",
                "0.7", "0.9", "3.0", "0.25"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The avatar and the car photo come from the server's photo URLs.
        Device.waitFor(() -> photos(profile.getWindow().getDecorView()) >= 2);

        // Saving with no changes shows the no changes alert, and its button finishes the screen
        // with RESULT_OK without sending UpdateProfile.
        menu(profile, R.id.action_save, "Save");
        assertEquals(profile.getString(R.string.no_changes), text(profile, R.id.simple_dialog__message));
        Device.tapDialog(profile, R.id.simple_dialog__btn);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        assertFalse(StubServer.start().calls().contains("UpdateProfile"));

        // Hands the result to home by hand; home takes it without closing.
        shadowOf(home).receiveResult(opened.getIntent(), Activity.RESULT_OK, null);
        Device.idle();
        assertFalse(home.isFinishing());
    }

    /** The car gallery's pager shows the photo at its position after new photos and after a removed one. */
    @Test
    public void carGalleryShowsThePhotoAtItsPosition() throws Exception {
        StubServer.start();
        FragmentActivity profile = (FragmentActivity) menu(Device.signIn(PHONE), R.id.action_profile, "Profile").get();
        GalleryPhotoView gallery = profile.findViewById(R.id.fragment__driver_profile_car_car_photo_view);
        ViewPager pager = gallery.findViewById(R.id.gallery_photo_view__pager);
        // Images with no URL and placeholder streams; only their count and positions matter here.
        List<Image> three = List.of(image(null, "a"), image(null, "b"), image(null, "c"));
        gallery.setImages(three);
        gallery.findViewById(R.id.gallery_photo_view__next).performClick();
        gallery.findViewById(R.id.gallery_photo_view__next).performClick();
        // Setting the images again after moving to index 2 resets the pager to 0.
        gallery.setImages(three);
        assertEquals(0, pager.getCurrentItem());

        gallery.findViewById(R.id.gallery_photo_view__next).performClick();
        // From index 1, removing a photo leaves the pager at 0.
        gallery.removeImage();
        assertEquals(0, pager.getCurrentItem());
    }

    /** The avatar shows the photo last set: not one decoded for an earlier one, nor a download pending when cleared. */
    @Test
    public void avatarShowsOnlyThePhotoLastSet() throws Exception {
        StubServer.start();
        FragmentActivity profile = (FragmentActivity) menu(Device.signIn(PHONE), R.id.action_profile, "Profile").get();
        Device.waitFor(() -> photos(profile.getWindow().getDecorView()) >= 2);
        PhotoView avatar = profile.findViewById(R.id.fragment_profile_info_avatar);
        ImageView shown = avatar.findViewById(R.id.photo_view__img);
        // A 3-pixel PNG decoded on the phone; the wait ends once the image view is visible.
        Image second = image(null, png(3));
        avatar.setImage(second);
        Device.waitFor(() -> shown.getVisibility() == View.VISIBLE);
        Bitmap secondBitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Switching to the 2-pixel photo and straight back must leave the bitmap from second's
        // first decoding on screen.
        avatar.setImage(image(null, png(2)));
        avatar.setImage(second);
        Device.seconds(20);
        assertSame(secondBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        avatar.setImage(image("https://r.cab-backend.example/photos/passat.png", null));
        // Clearing right after setting a URL image leaves nothing shown, even 20 seconds later.
        avatar.recycleImage();
        Device.seconds(20);
        assertNull(shown.getDrawable());
    }

    private static Image image(String url, String stream) {
        Image image = new Image();
        image.setUrl(url);
        image.setStream(stream);
        return image;
    }

    /** A square PNG of that side, as the Base64 stream a photo taken on the phone becomes. */
    private static String png(int side) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A profile the screen doesn't give back as it got it (no last name: shown as "") is sent. */
    @Test
    public void changedProfileIsSentWithUpdateProfileAndAnErrorKeepsTheScreen() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        Profile stored = PreferensUtils.getInstance().loadProfile();
        // With no last name stored, the screen shows an empty string and so hands back a changed
        // profile.
        stored.setLastName(null);
        PreferensUtils.getInstance().saveProfile(stored);
        FragmentActivity profile = (FragmentActivity) menu(home, R.id.action_profile, "Profile").get();

        // While the phone is blocked, saving shows the blocked error and keeps the screen open.
        server.setBlocked(PHONE, true);
        menu(profile, R.id.action_save, "Save");
        Device.waitFor(() -> Device.dialogView(profile, R.id.simple_dialog__message) != null);
        assertEquals(profile.getString(taxi.gps.client.core.data.Error.PROFILE_BLOCKED.getResMessage()),
                text(profile, R.id.simple_dialog__message));
        assertFalse(profile.isFinishing());

        server.setBlocked(PHONE, false);
        menu(profile, R.id.action_save, "Save");
        Device.waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The empty last name is what both the server and the saved profile get.
        assertEquals("", server.profile(PHONE).get("LastName").getAsString());
        assertEquals("", PreferensUtils.getInstance().loadProfile().getLastName());
    }

    @Test
    public void aboutFromHomeMenuShowsBuildHashAndDoneTasks() throws Exception {
        StubServer.start();
        Activity home = Device.signIn(PHONE);
        Activity about = menu(home, R.id.action_about, "About").get();
        assertTrue(about instanceof AboutActivity);
        assertEquals(BuildConfig.GIT_SHA, text(about, R.id.about_git_hash));
        StringBuilder done = new StringBuilder();
        // Builds the expected text from done.txt: each line followed by a blank line.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(about.getAssets().open("done.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                done.append(line).append("\n\n");
            }
        }
        // A non-empty asset is required, so an empty screen cannot match an empty file.
        assertTrue(done.length() > 0);
        assertEquals(done.toString(), text(about, R.id.about_text));
    }

    @Test
    public void sessionsAndServerNotRespondingReachFlurry() throws Exception {
        StubServer.start();
        Activity home = Device.signIn(PHONE);
        // Opening home logs a session start under its class name; pausing and stopping About logs
        // About's session end.
        assertTrue(flurry().contains("session start " + home.getClass().getName()));
        menu(home, R.id.action_about, "About").pause().stop();
        assertTrue(flurry().contains("session end " + AboutActivity.class.getName()));
        // The next position report finds no server.
        StubServer.stop();
        // A fix 0.001 degrees away gives a new position to report; with the server stopped, the
        // report logs ErrorServerNotRespond.
        Device.fix(Device.LAT + 0.001, Device.LNG);
        Device.waitFor(() -> flurry().contains("event ErrorServerNotRespond {}"));
    }

    /** The taximeter's statistics go out with their attributes; a fix too inexact is reported and skipped. */
    @Test
    public void taximeterStatisticsReachFlurryWithAttributes() {
        // A session is started for the events, and the tariff is parsed from the same values the
        // profile shows; the second Counter argument is null.
        Flurry.startSession(Device.app());
        Counter counter = new Counter(GsonUtil.fromJson("{\"Reservation\":3.0,\"City\":0.7,\"Outcity\":0.9,\"Wait\":0.25}",
                taxi.gps.client.core.data.Tarif.class), null);
        counter.start();
        // Fixes at accuracies 5, 50 and 5 for order 1001: the 50 one is logged as
        // CounterInvalidDist with its accuracy, and the statistics carry the order id.
        counter.setLocation(fix(Device.LAT, 5), 1001);
        counter.setLocation(fix(Device.LAT + 0.001, 50), 1001);
        counter.setLocation(fix(Device.LAT + 0.001, 5), 1001);
        String log = String.join("\n", flurry());
        assertTrue(log, log.contains("event CounterInvalidDist {"));
        assertTrue(log, log.contains("accuracy=50.0"));
        assertTrue(log, log.contains("event CounterStat {"));
        assertTrue(log, log.contains("orderId=1001"));
    }

    private static Location fix(double lat, float accuracy) {
        // A gps fix at Device's longitude with the given latitude and accuracy.
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(Device.LNG);
        l.setAccuracy(accuracy);
        return l;
    }

    private static List<String> flurry() {
        List<String> out = new ArrayList<>();
        // Only log entries under the FlurryAgent tag are collected, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            out.add(item.msg);
        }
        return out;
    }

    /** Taps the item of the action bar's menu and starts what it launched, if anything. */
    private static ActivityController<? extends Activity> menu(Activity activity, int itemId, String title) throws Exception {
        assertEquals(title, Device.menu(activity, itemId).getTitle().toString());
        // Returns null when nothing was started, as after Save, so the callers there ignore the
        // result.
        return shadowOf(activity).peekNextStartedActivity() == null ? null : Device.next(activity);
    }

    private static String text(Activity activity, int id) {
        // A shown dialog's view with this id is used first; plain activities, or no such view in a
        // dialog, fall back to the screen itself.
        View v = activity instanceof FragmentActivity ? Device.dialogView((FragmentActivity) activity, id) : null;
        return ((TextView) (v != null ? v : activity.findViewById(id))).getText().toString();
    }

    /** Downloaded photos on screen. */
    private static int photos(View view) {
        // A photo image view counts once when it is visible and holds a drawable; any other view
        // counts the photos among its children.
        if (view.getId() == R.id.photo_view__img) {
            return view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable() != null ? 1 : 0;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += photos(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
