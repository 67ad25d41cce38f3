/*
 * Shows a three-tab profile editor for the driver and sends the edited profile to the server.
 * onCreate reads the current Profile from the launching Intent, and the pager adapter hands that
 * same profile to each tab fragment as an argument. When the save menu item is tapped, saveProfile
 * finds the three tab fragments in the fragment manager and validates them in tab order. It then
 * builds a new Profile from their data and, if it differs from the original, sends it with a PUT
 * request. UpdateProfileHandler gets the reply, stores the profile locally on success and finishes
 * with RESULT_OK.
 */
package com.veldazo.driver.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.veldazo.driver.DriverApplication;
import com.veldazo.driver.R;
import com.veldazo.driver.fragments.DriverProfileCarFragment;
import com.veldazo.driver.fragments.DriverProfileTarifFragment;
import com.veldazo.driver.utils.PreferensUtils;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.ProfileInfoFragment;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.UpdateProfileRequest;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.tabs.PagerSlidingTab;

public class DriverProfileActivity extends BaseFragmentActivity {
    public static final int REQUEST_CODE = 701;

    private ViewPager mViewPager;
    /**
     * Profile read from the Intent extras. It is compared with the edited profile to detect that
     * nothing changed, and it is passed to every tab. It stays null if readArgs throws.
     */
    private Profile mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionbar();
        initActionbar();

        setContentView(R.layout.activity_registration);
        // A missing or empty extras bundle is only logged here, so the screen still opens with
        // mProfile left null and the tabs receive a null profile argument.
        try {
            readArgs();
        } catch (Exception e) {
            Log.e(this.toString(), e.getMessage());
        }

        mViewPager = (ViewPager) findViewById(R.id.profile_pager);
        // A limit of 3 covers all three pages, so every tab fragment is created and kept attached;
        // saveProfile needs to find all three in the fragment manager and throws otherwise.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new ProfileAdapter(getSupportFragmentManager()));

        PagerSlidingTab tabs = (PagerSlidingTab) findViewById(R.id.profile_tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(mViewPager);

        removeActionbarShadow();
    }

    /**
     * Sets the profile title on the support action bar and shows a back arrow as the up indicator,
     * then makes the bar visible again after onCreate hid it.
     */
    private final void initActionbar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(getString(R.string.profile));
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        actionbar.show();
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    private void readArgs() {
        if (getIntent() == null || Extra.isEmpty(getIntent().getExtras()))
            throw new IllegalStateException("Bundle argument is required!");
        // Reads the Profile stored under Extra.PROFILE; the adapter uses the same key name when it
        // builds each tab's arguments.
        mProfile = Extra.getInstance(Profile.class, getIntent().getExtras(), Extra.PROFILE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item, including the home arrow, goes to
        // the base class.
        if (item.getItemId() == R.id.action_save) {
            saveProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveProfile() {
        // Tabs are found by type among all the fragments the manager holds rather than through the
        // adapter.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        ProfileInfoFragment profileInfoFragment = null;
        DriverProfileCarFragment profileDriverCarFragment = null;
        DriverProfileTarifFragment profileDriverTariffFragment = null;
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProfileInfoFragment)
                profileInfoFragment = (ProfileInfoFragment) fragment;
            if (fragment instanceof DriverProfileCarFragment)
                profileDriverCarFragment = (DriverProfileCarFragment) fragment;
            if (fragment instanceof DriverProfileTarifFragment)
                profileDriverTariffFragment = (DriverProfileTarifFragment) fragment;
        }

        if (profileInfoFragment == null || profileDriverCarFragment == null || profileDriverTariffFragment == null)
            throw new IllegalStateException("Fragments not initialized!");

        // Validation runs in tab order and stops at the first failure, switching the pager to that
        // tab. For example, valid info but invalid car data jumps to page 1 and no request is
        // sent.
        if (!profileInfoFragment.validate()) {
            mViewPager.setCurrentItem(ProfileAdapter.PAGE_FIO);
        } else if (!profileDriverCarFragment.validate()) {
            mViewPager.setCurrentItem(ProfileAdapter.PAGE_CAR);
        }else if (!profileDriverTariffFragment.validate()) {
            mViewPager.setCurrentItem(ProfileAdapter.PAGE_TARIFF);
        } else {

            // The new profile starts from the info tab. It gets the avatar as a one-element image
            // list only when one was chosen, and it takes its car from the car tab; the tariff tab
            // is validated but adds nothing to the object here.
            Profile profile = profileInfoFragment.createProfile();
            if (profileInfoFragment.getAvatarImage() != null) {
                ArrayList<Image> imagesList = new ArrayList<Image>(1);
                imagesList.add(profileInfoFragment.getAvatarImage());
                profile.setImages(imagesList);
            }
            profile.setCar(profileDriverCarFragment.createCar());
            // Uses Profile.equals; when nothing changed no request is made, and dismissing the
            // dialog still ends the activity with RESULT_OK.
            if (profile.equals(mProfile)) {
                showAlertDialog(getString(R.string.no_changes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                // The progress dialog stays up until UpdateProfileHandler dismisses it.
                showMaterialProgressDialog(getString(R.string.save_progress));
                // Same service type value that LoginActivity.getServiceType returns.
                profile.setType(25);
                String url = HttpRequest.SERVER_URL + "UpdateProfile";
                // The request carries the session ticket from DriverApplication together with the
                // edited profile.
                BaseRequest request = new UpdateProfileRequest(DriverApplication.getApp().getTicket(), profile);
                HttpRequest.RequestParam<StatusResponse> requestParam = new HttpRequest.RequestParam<StatusResponse>(
                        url, HttpRequest.RequestType.PUT, request, StatusResponse.class, getLocale(), AbstractApplication.getVersionCode()
                );

                // The handler is wrapped by AbstractApplication.buildUiMessage, and the request
                // runs through AsyncExecutor's cached executor, so the reply arrives through the
                // handler's onUiThread method.
                HttpRequest<StatusResponse> httpRequest = new HttpRequest<StatusResponse>(AbstractApplication.buildUiMessage(
                        new UpdateProfileHandler(profile)
                ), requestParam);
                AsyncExecutor.startTaskInCached(httpRequest);
            }
        }
    }

    /**
     * Builds the three tabs. The page constants are indexes into TITLES and also the pages
     * saveProfile switches to after a failed validation.
     */
    private class ProfileAdapter extends FragmentPagerAdapter {
        public static final int PAGE_FIO = 0;
        public static final int PAGE_CAR = 1;
        public static final int PAGE_TARIFF = 2;

        /**
         * Filled from the activity's string resources when the adapter is created; its length sets
         * the page count.
         */
        private final String[] TITLES = {
                getString(R.string.tab_fio),
                getString(R.string.tab_car),
                getString(R.string.tab_tariff)
        };

        public ProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case PAGE_FIO:
                    f = new ProfileInfoFragment();
                    break;
                case PAGE_CAR:
                    f = new DriverProfileCarFragment();
                    break;
                case PAGE_TARIFF:
                    f = new DriverProfileTarifFragment();
                    break;
                default:
                    throw new IllegalStateException("Number of pages must be in [0,1]");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(Extra.PROFILE.getName(), mProfile);
            f.setArguments(bundle);
            return f;
        }
    }

    /**
     * Handles the reply for the profile that was sent and keeps that profile, so it is saved
     * locally only after the server accepts it.
     */
    private final class UpdateProfileHandler implements UICallback<StatusResponse> {
        private final Profile mNewProfile;

        public UpdateProfileHandler(Profile profile) {
            this.mNewProfile = profile;
        }

        @Override
        public void onUiThread(StatusResponse result) {
            // Dismissed first so the dialog closes on every outcome.
            dismissMaterialProgressDialog();
            // A null result shows the generic unknown error. An invalid one shows the server's
            // error and leaves the activity open for another try. A valid one stores the new
            // profile and finishes with RESULT_OK.
            if (result == null) {
                showAlertDialog(taxi.gps.client.core.data.Error.UNKNOWN);
            } else {
                if (result.isValid()) {
                    PreferensUtils.getInstance().saveProfile(mNewProfile);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showAlertDialog(result.getError());
                }
            }
        }
    }

}
