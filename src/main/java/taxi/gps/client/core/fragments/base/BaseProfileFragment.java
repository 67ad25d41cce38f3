/*
 * Base for profile screens: onCreateView is final and runs a fixed template that inflates the
 * subclass layout, reads the Profile and client flag from the arguments, binds views, and then
 * displays the profile. Subclasses supply the layout, the view binding, the display step and a
 * validate check. They reuse helpers for the remove-photo confirmation and for validation
 * warnings.
 */
package taxi.gps.client.core.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.BaseFragment;
import taxi.gps.client.core.widget.TextInput;

public abstract class BaseProfileFragment extends BaseFragment {

    /**
     * Null until readArguments finds non-empty arguments; subclasses read it in
     * displayProfileInfo.
     */
    protected Profile mProfile;
    protected boolean isClientApp;

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    protected abstract void displayProfileInfo();

    public abstract boolean validate();

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(getLayoutId(), container, false);
        readArguments();
        bindViews(rootView);
        displayProfileInfo();
        return rootView;
    }

    private void readArguments() {
        final Bundle args = getArguments();
        // When Extra.isEmpty reports no arguments, both fields keep their previous values, which
        // are null and false on a new instance.
        if (!Extra.isEmpty(args)) {
            mProfile = Extra.getInstance(Profile.class, args, Extra.PROFILE);
            isClientApp = args.getBoolean(Extra.IS_CLIENT.getName());
        }
    }

    protected final void displayRemoveAvatarDialog(final View.OnClickListener removeClickListener) {
        // Passes null alongside removeClickListener, so one button only closes the confirmation
        // and the other runs the removal.
        displayConfirmationDialog(getString(R.string.attention),
                getString(R.string.dlg_remove_photo_message),
                getString(R.string.dlg_remove_photo_btn_cancel),
                getString(R.string.dlg_remove_photo_btn_remove),
                null,
                removeClickListener
        );
    }

    /**
     * Focus moves to the field that failed validation, and the keyboard is hidden while the alert
     * is up.
     */
    protected final void handleValidationWarning(TextInput textInputView, String message) {
        showAlertDialog(message);
        textInputView.requestInputFocus();
        textInputView.hideKeyboard();
    }

}
