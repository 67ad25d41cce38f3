/*
 * Application for the driver app that feeds driver-specific data to the core base class: its
 * important order statuses, the ticket held by the DriverAccountData singleton and a profile check
 * that needs a saved profile with a car. It also keeps a busy flag that other screens set and
 * read, and clear resets the main data, that flag and the DriverTaxiService.
 */
package com.veldazo.driver;

import android.content.Intent;

import com.veldazo.driver.data.DriverAccountData;
import com.veldazo.driver.services.DriverTaxiService;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.util.AbstractPrefUtil;
import taxi.gps.client.core.util.L;

public class DriverApplication extends AbstractApplication {

    public static final String PREF_ORDER_ID = "orderId";
    public static final int INVALID_ORDER_ID = -1;

    private final static List<OrderStatus> sImportantStatues = Arrays.asList(OrderStatus.AGREE, OrderStatus.ARRIVED, OrderStatus.RESERVED, OrderStatus.REJECTED);

    @Override
    protected List<OrderStatus> getImportantStatuses() {
        return sImportantStatues;
    }

    private boolean isDriverBusy;

    /**
     * The flag can only be true for a registered user; setting it while unregistered stores false.
     */
    public final void setDriverBusy(boolean isDriverBusy) {
        boolean registered = isUserRegistered();
        if (registered) {
            this.isDriverBusy = isDriverBusy;
        } else {
            this.isDriverBusy = false;
        }
    }

    public final boolean isDriverBusy() {
        return isDriverBusy;
    }

    @Override
    public Ticket getTicket() {
        return DriverAccountData.getINSTANCE().getTicket();
    }

    @Override
    public void clear() {
        L.verbose("DriverApp. clear");
        super.clearMainData();
        isDriverBusy = false;
        //stop service if it was started
        stopService(new Intent(getApplicationContext(), DriverTaxiService.class));
    }

    @Override
    public boolean isProfileFilledIn() {
        Profile profile = AbstractPrefUtil.getInstance().loadProfile();
        // False when no profile is saved or when the saved profile has no car.
        return profile != null && profile.getCar() != null;
    }
}
