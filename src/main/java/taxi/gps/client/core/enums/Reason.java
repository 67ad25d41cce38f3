/*
 * Cancellation reasons, each pairing a display string resource with a numeric code; lookups work
 * by localized text or by code, and getListStringReasons builds the texts for a picker.
 */
package taxi.gps.client.core.enums;

import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.R;

public enum Reason {
    CAR_IS_BROKEN(R.string.reason_car_is_broken, 49),
    CLIENT_IS_MAD(R.string.reason_client_is_mad, 50),
    FAKE_CLIENT(R.string.reason_fake_client, 52),
    FAKE_ADDRESS(R.string.reason_fake_address, 51)
    ;

    @StringRes private final int res;
    private final int code;

    Reason(@StringRes int res, int code) {
        this.res = res;
        this.code = code;
    }

    public int getRes() {
        return res;
    }

    public int getCode() {
        return code;
    }

    /**
     * Compares the text with each reason's string from the passed Resources, so it only matches
     * text produced in the same locale; returns null for empty or unmatched text.
     */
    public static Reason findByReasonText(String text, Resources res) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        for (Reason r : Reason.values()) {
            if (text.equals(res.getString(r.getRes()))) {
                return r;
            }
        }

        return null;
    }

    /**
     * Returns null, not a default constant, for any code other than 49 to 52.
     */
    public static Reason findByReasonCode(int code) {
        for (Reason r : Reason.values()) {
            if (code == r.code) {
                return r;
            }
        }

        return null;
    }

    /**
     * List order follows declaration order, not code order: index 2 is FAKE_CLIENT with code 52,
     * index 3 is FAKE_ADDRESS with code 51.
     */
    public static List<String> getListStringReasons(Resources res) {
        List<String> result = new ArrayList<>(Reason.values().length);
        for (Reason r : Reason.values()) {
            result.add(res.getString(r.getRes()));
        }

        return result;
    }
}
