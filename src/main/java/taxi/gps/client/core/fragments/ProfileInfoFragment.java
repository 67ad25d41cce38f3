/*
 * Shows the loaded profile in text inputs and an avatar view, and builds a new Profile from what
 * the user typed. It overrides BaseProfileFragment hooks: the layout id, view binding and display,
 * using the inherited mProfile and isClientApp. In the client app the avatar is hidden and the
 * name fields can be edited. Otherwise the names are read-only and only the avatar is shown. The
 * phone can never be edited. validate must pass before createProfile is used.
 */
package taxi.gps.client.core.fragments;

import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.base.BaseProfileFragment;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.widget.PhotoView;
import taxi.gps.client.core.widget.TextInput;

public class ProfileInfoFragment extends BaseProfileFragment {

    public final static String TAG = ProfileInfoFragment.class.getSimpleName();

    private PhotoView mAvatarView;
    private Uri mAvatarUri;
    private TextInput mNameTextInput;
    private TextInput mSurnameTextInput;
    private TextInput mLastNameTextInput;
    private TextInput mPhoneTextInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment__driver_profile_info;
    }

    @Override
    protected void bindViews(View view) {
        mAvatarView = (PhotoView) view.findViewById(R.id.fragment_profile_info_avatar);
        mAvatarView.setImageWidthAsParent();
        mAvatarView.scaleImage();
        // This drawable is shown while the view holds no photo.
        mAvatarView.setNoPhotoDrawable(R.drawable.no_photo_driver);
        mNameTextInput = (TextInput) view.findViewById(R.id.fragment_registration_main_info__name_et);
        mNameTextInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mSurnameTextInput = (TextInput) view.findViewById(R.id.fragment_registration_main_info__surname_et);
        mSurnameTextInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mLastNameTextInput = (TextInput) view.findViewById(R.id.fragment_registration_main_info__lastname_et);
        mLastNameTextInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mPhoneTextInput = (TextInput) view.findViewById(R.id.fragment_registration_main_info__phone_et);
        // The phone is read-only in both app variants, so createProfile always sends back the
        // value displayProfileInfo put here.
        mPhoneTextInput.setInputEnabled(false);
        mPhoneTextInput.setFocusable(false);
        // Hides the avatar by id, which is the same view bound to mAvatarView above.
        if (isClientApp) {
            view.findViewById(R.id.fragment_profile_info_avatar).setVisibility(View.GONE);
        } else {
            mNameTextInput.setInputEnabled(false);
            mNameTextInput.setFocusable(false);
            mSurnameTextInput.setInputEnabled(false);
            mSurnameTextInput.setFocusable(false);
            mLastNameTextInput.setInputEnabled(false);
            mLastNameTextInput.setFocusable(false);
        }
    }

    @Override
    protected void displayProfileInfo() {
        // With no profile loaded, the inputs keep whatever text they already had.
        if (mProfile != null) {
            mPhoneTextInput.setText(mProfile.getPhone());
            mNameTextInput.setText(mProfile.getName());
            mSurnameTextInput.setText(mProfile.getSurname());
            mLastNameTextInput.setText(mProfile.getLastName());
            // Only the first image is used as the avatar; with no images the avatar view is left
            // as it was.
            if (!CollectionUtil.isEmpty(mProfile.getImages())) {
                mAvatarView.setImage(mProfile.getImages().get(0));
            }
        }
    }

    /**
     * null if did not set
     */
    public final Image getAvatarImage() {
        // hasPhoto decides this, so an avatar view showing only the no-photo drawable gives null.
        return mAvatarView.hasPhoto()
                ? mAvatarView.getImage()
                : null;
    }

    private void enableDeletePhotoView(boolean isVisible) {
    }

    /**
     * need check inputs value first
     */
    public final Profile createProfile() {
        // Only the text fields and the id go into the new Profile; the avatar is fetched
        // separately through getAvatarImage.
        Profile profile = new Profile();
        profile.setName(getInputName());
        profile.setSurname(getInputSurname());
        profile.setLastName(getInputLastName());
        profile.setPhone(mPhoneTextInput.getEditText().getText().toString());
        // The id is copied only when a profile was loaded, so a new profile keeps Profile's
        // default id.
        if (mProfile != null) {
            profile.setId(mProfile.getId());
        }
        return profile;
    }

    public final String getInputName() {
        return mNameTextInput.getText().toString();
    }

    public final String getInputSurname() {
        return mSurnameTextInput.getEditText().getText().toString();
    }


    public final String getInputLastName() {
        return mLastNameTextInput.getText().toString();
    }


    @Override
    public boolean validate() {
        // Checks stop at the first failure, name before surname, so only one warning shows at a
        // time. The last name is optional.
        if (TextUtils.isEmpty(mNameTextInput.getText().toString())) {
            handleValidationWarning(mNameTextInput, getString(R.string.registration_error_first));
            return false;
        }

        if (TextUtils.isEmpty(mSurnameTextInput.getEditText().getText())) {
            handleValidationWarning(mSurnameTextInput, getString(R.string.registration_error_second));
            return false;
        }

        // Both required fields are non-empty; whitespace-only text also passes, since
        // TextUtils.isEmpty checks only length.
        return true;
    }
}
