/*
 * Plugs driver-specific behaviour into AbstractLoginActivity: the promo code fragment, how a
 * restore response is stored, which home screen to open, and the service type and license string
 * it reports.
 */
package com.veldazo.driver.activities;

import android.support.v4.app.Fragment;

import com.veldazo.driver.data.DriverAccountData;
import com.veldazo.driver.fragments.GetPromoCodeFragment;
import com.veldazo.driver.utils.PreferensUtils;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.AbstractLoginActivity;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.network.response.RestoreResponse;

public class LoginActivity extends AbstractLoginActivity {

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        // Returns null, while DriverProfileActivity returns this class as its own redirect target.
        return null;
    }

    @Override
    protected Fragment getGetPromoCodeFragment() {
        return new GetPromoCodeFragment();
    }

    @Override
    protected void onStoreResponse(RestoreResponse response) {
        AbstractApplication.setCurrentUserPosition(response.getProfile().getPosition());
        PreferensUtils.getInstance().storePosition(response.getProfile().getPosition());
        PreferensUtils.getInstance().storeTicket(response.getTicket());
        DriverAccountData.getINSTANCE().setTicket(response.getTicket());
        PreferensUtils.getInstance().saveProfile(response.getProfile());
    }

    @Override
    protected void goHome(DriverAcceptedOrder acceptedOrder, List<Profile> driverList, Benefits benefits) {
        // Opens DriverHomeActivity and passes on the accepted order, the driver list and the
        // benefits unchanged.
        startHomeActivity(acceptedOrder, DriverHomeActivity.class, driverList, benefits);
    }

    @Override
    protected int getServiceType() {
        // Same value DriverProfileActivity sets as the profile type before it sends an update.
        return 25;
    }

    @Override
    protected String getLicense() {
        return "release 1.0 minsk 2016";
    }


}
