/*
 * Preset confirmation dialog whose constructor fills the arguments with the attention title, the
 * location GPS message, and close and adjust button labels from app resources, so callers only
 * attach the button listeners.
 */
package taxi.gps.client.core.fragments.dialog;

import android.os.Bundle;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.R;

public class LocationSettingFragmentDialog extends ConfirmationDialog {

    public static final String TAG = LocationSettingFragmentDialog.class.getName();

    /**
     * Strings come from AbstractApplication.getRes() because the fragment is not yet attached to
     * an activity during construction.
     */
    public LocationSettingFragmentDialog() {
        super();
        Bundle args = new Bundle();
        args.putString(ConfirmationDialog.ARG__TITLE,
                AbstractApplication.getRes().getString(R.string.attention));
        args.putString(ConfirmationDialog.ARG__MESSAGE,
                AbstractApplication.getRes().getString(R.string.location_gps_text));
        args.putString(ConfirmationDialog.ARG__LEFT_BUTTON,
                AbstractApplication.getRes().getString(R.string.close));
        args.putString(ConfirmationDialog.ARG__RIGHT_BUTTON,
                AbstractApplication.getRes().getString(R.string.adjust));
        setArguments(args);
    }
}
