/*
 * Drives the driver app's first screens under Robolectric against a StubServer. It covers a
 * refused permission, local validation on the request-code and sign-in forms, the server's
 * refusals, a full sign-in and the code filled from an incoming SMS. Each test that needs the
 * server starts it, and the After hook stops it. startLogin brings the app to the request-code
 * form with permissions granted and a location fix fed. Input the platform would normally supply
 * is built by hand: deliverSms packs a GSM PDU with pack7bit and sends it as an ordered broadcast,
 * and touch dispatches raw motion events to the window.
 */
package com.veldazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.veldazo.driver.activities.DriverHomeActivity;
import com.veldazo.driver.data.DriverAccountData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;
import taxi.gps.client.core.util.AbstractPrefUtil;
import taxi.gps.client.core.widget.TextInput;

/** Jobs 1 to 4: permissions at start, promo code, sign in, promo code by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The phone the successful flows use; the refusal test types a different number to get profile
     * not found.
     */
    private static final String PHONE = "+375291111111";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Launches the app, answers the permission request with a grant, then feeds a fix at Device's
     * default point, in that order, before any form is used.
     */
    private static FragmentActivity startLogin() throws Exception {
        FragmentActivity login = (FragmentActivity) Device.launch().get();
        Device.answerPermissions(login, true);
        Device.fix(Device.LAT, Device.LNG);
        return login;
    }

    /**
     * The inline error the TextInputLayout shows under its field; null when none is set.
     */
    private static CharSequence inputError(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Message text of the simple alert dialog shown over this activity, read through Device.
     */
    private static String alertMessage(FragmentActivity activity) {
        return Device.dialogText(activity, R.id.simple_dialog__message);
    }

    @Test
    public void refusedPermissionClosesLogin() throws Exception {
        Activity login = Device.launch().get();
        // A refusal must finish the screen and leave the not-granted text as the latest toast.
        Device.answerPermissions(login, false);
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.err__permissions_is_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newDriverGetsCodeAndSignsIn() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        assertTrue(home instanceof DriverHomeActivity);
        // The stub records, as this phone's license, the string that sign-in sent.
        assertEquals("release 1.0 minsk 2016", server.license(PHONE));
        // The ticket held in memory and the profile saved to preferences must both carry the id
        // the server gave this phone.
        assertEquals(server.profileId(PHONE), DriverAccountData.getINSTANCE().getTicket().getId());
        assertEquals(server.profileId(PHONE), AbstractPrefUtil.getInstance().loadProfile().getId());
        assertNotNull(AbstractApplication.getApp().getCity().getTarif());
    }

    @Test
    public void emptyFieldsGiveInlineErrors() throws Exception {
        StubServer server = StubServer.start();
        FragmentActivity login = startLogin();
        // Tapping the card with the phone field empty must stop at an inline error.
        Device.tap(login, R.id.fragment_get_promo_code_card);
        assertEquals(login.getString(R.string.err_enter_phone_number),
                inputError(login, R.id.fragment_get_promo_code__phone_number_input).toString());

        // Switches to the sign-in form, whose phone and code fields have their own ids.
        Device.tap(login, R.id.fragment_get_promo_code__has_got_promo_code);
        Device.tap(login, R.id.fragment_sign_in_card);
        assertEquals(login.getString(R.string.err_enter_phone_number),
                inputError(login, R.id.fragment_sign_in__phone_number_input).toString());
        // With the phone filled, the next empty field, the code, is the one flagged.
        Device.type(login, R.id.fragment_sign_in__phone_number_input, PHONE);
        Device.tap(login, R.id.fragment_sign_in_card);
        assertEquals(login.getString(R.string.err_enter_promo_code),
                inputError(login, R.id.fragment_sign_up__promo_code_input).toString());
        // Validation is local: none of the three taps reached the server.
        assertTrue(server.calls().isEmpty());
    }

    @Test
    public void serverRefusalsShowItsErrors() throws Exception {
        StubServer.start();
        FragmentActivity login = startLogin();
        // An unknown number gives the server's profile not found alert, which is dismissed before
        // switching forms.
        Device.type(login, R.id.fragment_get_promo_code__phone_number_input, "+375290000000");
        Device.tap(login, R.id.fragment_get_promo_code_card);
        assertEquals(login.getString(R.string.err__profile_not_found), alertMessage(login));
        Device.tapDialog(login, R.id.simple_dialog__btn);

        Device.tap(login, R.id.fragment_get_promo_code__has_got_promo_code);
        Device.type(login, R.id.fragment_sign_in__phone_number_input, PHONE);
        // A wrong code gives the server's PIN error alert, and no further activity is started.
        Device.type(login, R.id.fragment_sign_up__promo_code_input, "0000");
        Device.tap(login, R.id.fragment_sign_in_card);
        assertEquals(login.getString(R.string.err_pin_error), alertMessage(login));
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registeredDriverStartsAtFilledFormAndCanAskForANewCode() throws Exception {
        // After one sign-in, a fresh launch shows the phone and the last code the server issued
        // already in the sign-in form.
        Device.signIn(PHONE);
        FragmentActivity login = startLogin();
        TextInputLayout phone = login.findViewById(R.id.fragment_sign_in__phone_number_input);
        TextInputLayout code = login.findViewById(R.id.fragment_sign_up__promo_code_input);
        assertEquals(PHONE, phone.getEditText().getText().toString());
        assertEquals(StubServer.start().lastPromoCode(PHONE), code.getEditText().getText().toString());

        // Forgot code asks for confirmation, then returns to the request-code form with the phone
        // carried over.
        Device.tap(login, R.id.fragment_get_promo_code__forgot_promo_code);
        Device.tapDialog(login, R.id.confirmation_dialog__ok_btn);
        TextInputLayout getCodePhone = login.findViewById(R.id.fragment_get_promo_code__phone_number_input);
        assertEquals(PHONE, getCodePhone.getEditText().getText().toString());
    }

    @Test
    public void smsFromVeldaZoFillsTheCode() throws Exception {
        StubServer.start();
        FragmentActivity login = startLogin();
        Device.tap(login, R.id.fragment_get_promo_code__has_got_promo_code);
        List<String> messagingApp = new ArrayList<>();
        // Plays the phone's messaging app: it records each SMS broadcast that reaches it.
        IntentFilter sms = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority -1 is below the default 0, so in the ordered broadcast this receiver runs after
        // default-priority receivers and misses any message one of them aborts.
        sms.setPriority(-1);
        Device.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messagingApp.add(intent.getAction());
            }
        }, sms);
        // The first sender's message must leave the code field alone; the second sender's digits
        // fill it.
        deliverSms("Friend", "1111");
        deliverSms("VeldaZo", "4821");
        TextInputLayout code = login.findViewById(R.id.fragment_sign_up__promo_code_input);
        assertEquals("4821", code.getEditText().getText().toString());
        // The friend's SMS still reaches the phone's messaging app; the code's does not.
        assertEquals(1, messagingApp.size());
    }

    /** The clear icon shows while the field holds text; only a completed tap on it clears the field. */
    @Test
    public void clearIconFollowsTheTextAndATapOnItClears() throws Exception {
        StubServer.start();
        FragmentActivity login = startLogin();
        int id = R.id.fragment_get_promo_code__phone_number_input;
        TextInput input = login.findViewById(id);
        EditText field = input.getEditText();
        // A one-element array so the lambda can increment it.
        int[] changes = {0};
        input.setOnTextChangeListener(() -> changes[0]++);
        Device.type(login, id, "+");
        assertNotNull(field.getCompoundDrawables()[2]);
        field.append("3");
        // Both typing and a direct append fire the listener: two changes.
        assertEquals(2, changes[0]);
        // Emptying the field hides the right compound drawable (index 2 of left, top, right,
        // bottom).
        Device.type(login, id, "");
        assertNull(field.getCompoundDrawables()[2]);

        Device.type(login, id, PHONE);
        int[] at = new int[2];
        input.getLocationInWindow(at);
        // Window x where the clear icon starts: the input's left, plus the field's right edge,
        // minus the icon's width. icon - 2 falls just outside the icon and icon + 2 just inside.
        int icon = at[0] + field.getRight() - field.getCompoundDrawables()[2].getBounds().width();
        // A completed tap beside the icon and a cancelled press on it both leave the text.
        touch(login, icon - 2, at[1] + input.getHeight() / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        touch(login, icon + 2, at[1] + input.getHeight() / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        assertEquals(PHONE, field.getText().toString());
        touch(login, icon + 2, at[1] + input.getHeight() / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("", field.getText().toString());
    }

    /** The finger touches the screen at a point of the window, then does the other actions there. */
    private static void touch(Activity activity, int x, int y, int... actions) {
        for (int action : actions) {
            // Every event has down and event time 0 and no meta state; sending it to the decor
            // view lets the window route it to the view under x, y.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Lets queued work run once the whole gesture is sent.
        Device.idle();
    }

    /** The phone's radio delivers an SMS: a GSM SMS-DELIVER PDU with an alphanumeric sender. */
    private static void deliverSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack7bit(sender);
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // Rounds 7 bits per character up to semi-octets: for "Friend", 6 * 7 = 42 bits, and (42 +
        // 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric
        pdu.write(address, 0, address.length);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x11, 0x51, 0x00, 0x00}, 0, 7);
        // For 7-bit data the length counts characters, not packed bytes: "4821" writes 4, followed
        // by 4 packed bytes.
        pdu.write(body.length());
        byte[] text = pack7bit(body);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Bundle extras = new Bundle();
        // The platform reads the pdus extra as an array of byte arrays, one per message part, and
        // format tells it they are 3GPP PDUs.
        extras.putSerializable("pdus", new Object[]{pdu.toByteArray()});
        extras.putString("format", "3gpp");
        intent.putExtras(extras);
        // Ordered, so a receiver can abort the broadcast before it reaches lower-priority
        // receivers such as the test's messaging-app receiver.
        Device.app().sendOrderedBroadcast(intent, null);
        Device.idle();
    }

    private static byte[] pack7bit(String text) {
        // Characters outside ASCII become '?', and only the low 7 bits of each are kept.
        byte[] chars = text.getBytes(StandardCharsets.US_ASCII);
        // Rounds the septets up to whole bytes: 4 characters, 28 bits, give 4 bytes; 8 characters,
        // 56 bits, give 7.
        byte[] out = new byte[(chars.length * 7 + 7) / 8];
        for (int i = 0; i < chars.length; i++) {
            int bit = i * 7;
            // Places character i at bit i * 7, least significant first; bits shifted past 7 are
            // lost in the byte cast and carried into the next byte below.
            out[bit / 8] |= (chars[i] & 0x7F) << (bit % 8);
            // Starting at bit offset 2 or more, the 7 bits cross into the next byte. For example,
            // the second character starts at bit 7: its lowest bit ends byte 0 and its upper 6
            // bits go into byte 1, shifted right by 1.
            if (bit % 8 > 1 && bit / 8 + 1 < out.length) {
                out[bit / 8 + 1] |= (chars[i] & 0x7F) >> (8 - bit % 8);
            }
        }
        return out;
    }
}
