/*
 * Map marker kinds, each with a string tag built from the enum's simple name and its constant
 * name.
 */
package taxi.gps.client.core.enums;

import android.text.TextUtils;

public enum MarkerType {
    YOU,
    DRIVER,
    FROM,
    WHERE;

    /**
     * For DRIVER this yields "MarkerType/DRIVER"; findByTag only matches tags in exactly this
     * form.
     */
    private final String tag = MarkerType.class.getSimpleName().concat("/").concat(name());

    public String getTag() {
        return tag;
    }

    /**
     * Returns null both for a null or empty tag and for any tag that matches no constant.
     */
    public static MarkerType findByTag(String tag) {
        if (TextUtils.isEmpty(tag)) return null;

        for (MarkerType s : MarkerType.values()) {
            if (tag.equals(s.getTag())) {
                return s;
            }
        }

        return null;
    }
}
