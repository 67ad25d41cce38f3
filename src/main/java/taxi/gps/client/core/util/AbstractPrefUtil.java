package taxi.gps.client.core.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;

/**
 * Util to manage application shared preferences.
 */
public class AbstractPrefUtil {
    /* Constants to manage user shared preferences */
    protected static final String PREF_FILE = "taxi.pref";

    /* Constants to manage ticket */
    protected static final String ATTRIBUTE_TICKET = "ticket";
    protected static final String ATTRIBUTE_ID = "id";

    /* Driver profile */
    protected static final String ATTRIBUTE_DRIVER_PROFILE = "current_driver";

    protected static final String ATTRIBUTE_WAS_FORCE_UPLOADED = "was_force_uploaded";
    /**
     * Shared instance; the constructor is protected so subclasses can still be created.
     */
    private static final AbstractPrefUtil INSTANCE = new AbstractPrefUtil();

    protected AbstractPrefUtil() {
        // NOP
    }

    /**
     * Return {@link AbstractPrefUtil} singleton instance
     */
    public static AbstractPrefUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Check if current ticket exists in preferences
     *
     * @return true, if it exists, false - otherwise
     */
    public final boolean hasTicket() {
        // Only the ticket key is checked; a stored id without a ticket string still counts as no
        // ticket.
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        return prefs.contains(AbstractPrefUtil.ATTRIBUTE_TICKET);
    }

    public final Boolean getForceUploaded() {
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        // Returns false when the flag was never stored.
        return prefs != null ? prefs.getBoolean(ATTRIBUTE_WAS_FORCE_UPLOADED, false) : false;
    }

    public final void setForceUploaded(final Boolean forceUploaded) {
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        if (prefs != null) {
            // forceUploaded must be non-null, since putBoolean unboxes it. apply() updates the
            // in-memory values at once and writes to disk in the background.
            prefs.edit().putBoolean(ATTRIBUTE_WAS_FORCE_UPLOADED, forceUploaded).apply();
        }
    }

    /**
     * Return ticket from preferences
     *
     * @return ticket, store in preferences, null - otherwise
     */
    public final Ticket getTicket() {
        Ticket result = null;
        // A Ticket is built only when the ticket key exists; a missing id then reads as 0.
        if (hasTicket()) {
            final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
            result = new Ticket();
            result.setTicket(prefs.getString(AbstractPrefUtil.ATTRIBUTE_TICKET, null));
            result.setId(prefs.getInt(AbstractPrefUtil.ATTRIBUTE_ID, 0));
        }
        return result;
    }

    /**
     * Store device's ticket in shared preferences
     *
     * @param ticket - to store in preferences
     */
    public final void storeTicket(final Ticket ticket) {
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        // Ticket string and id go into one edit, so they are committed together.
        prefs.edit().putString(AbstractPrefUtil.ATTRIBUTE_TICKET, ticket.getTicket())
                .putInt(AbstractPrefUtil.ATTRIBUTE_ID, ticket.getId()).apply();
    }

    /**
     * Save driver profile to storage
     *
     * @param profile - to save
     */
    public final void saveProfile(final Profile profile) {
        // A null profile leaves any stored profile as it is.
        if (profile != null) {
            final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
            prefs.edit().putString(AbstractPrefUtil.ATTRIBUTE_DRIVER_PROFILE, GsonUtil.toJson(profile)).apply();
        }
    }

    /**
     * Load (if it exists) current driver profile
     *
     * @return {@link Profile} if such exists in storage, null - otherwise
     */
    public final Profile loadProfile() {
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        // A missing key and an empty stored value both give null instead of parsing.
        final String profileJson = prefs.getString(AbstractPrefUtil.ATTRIBUTE_DRIVER_PROFILE, "");
        return TextUtils.isEmpty(profileJson) ? null : GsonUtil.fromJson(profileJson, Profile.class);
    }

    /**
     * Remove driver profile data from storage
     */
    public final void removeDriverProfile() {
        final SharedPreferences prefs = AbstractApplication.getApp().getSharedPreferences(AbstractPrefUtil.PREF_FILE, 0);
        // Removing a key that is not stored changes nothing.
        prefs.edit().remove(AbstractPrefUtil.ATTRIBUTE_DRIVER_PROFILE).apply();
    }
}
