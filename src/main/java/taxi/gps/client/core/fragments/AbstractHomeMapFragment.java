/*
 * Base for the home map screen shared by customer and driver subclasses. It forwards order status,
 * orders, driver profiles and the user's position to a map displayer the subclass supplies, and
 * every forward is skipped while getMapDisplayer returns null. Between onAttach and onDestroy it
 * listens to the application's order status changes and passes each one to the map. It keeps the
 * last user address and a flag that limits how often the map recenters on the user.
 */
package taxi.gps.client.core.fragments;

import android.app.Activity;
import android.location.Location;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.network.yandex.OnYandexAddressResultListener;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.TaxiObserver;

public abstract class AbstractHomeMapFragment extends BaseFragment implements OnYandexAddressResultListener {

    /**
     * Set through showRouting and left for subclasses to read.
     */
    protected boolean bShowRouting;

    /**
     * Last address passed to setUserAddressPosition; null until the first one arrives.
     */
    private Address mUserAddress;

    /**
     * Set by the first centering; subclasses that are not drivers only recenter again after
     * resetUserCenterFlag clears it.
     */
    private boolean wasUserCentered;

    private final TaxiObserver.OnObserverChangeListener<OrderStatus> mStatusOrderObserver
            = new TaxiObserver.OnObserverChangeListener<OrderStatus>() {
        @Override
        public void onObserverChanged(OrderStatus orderStatus) {
            if (getMapDisplayer() != null) {
                getMapDisplayer().setOrderStatus(orderStatus);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered here and removed in onDestroy, so the application stops calling back into a
        // destroyed fragment.
        AbstractApplication.getApp().addOrderStatusObserveListener(mStatusOrderObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against the application instance being unavailable during teardown.
        if (AbstractApplication.getApp() != null) {
            AbstractApplication.getApp().removeOrderStatusObserveListener(mStatusOrderObserver);
        }
    }

    public final void displayMarkers() {
        if (getMapDisplayer() != null) {
            getMapDisplayer().displayMarkers();
        }
    }

    public final void setOrder(Order order) {
        if (getMapDisplayer() != null) {
            getMapDisplayer().setOrder(order);
        }
    }

    public final void resetUserCenterFlag() {
        wasUserCentered = false;
    }

    public final Address getUserPosition() {
        return mUserAddress;
    }

    public final void showRouting(boolean isShow) {
        bShowRouting = isShow;
    }

    public final void setUserPosition(Position position) {
        // Null positions are dropped before the subclass sees them.
        if (position != null) processReceivedUserPosition(position);
    }

    public final void centerUserOnMap() {
        if (getMapDisplayer() != null) {
            getMapDisplayer().centerUserOnMap();
        }
    }

    public final void centerByPosition(Position position) {
        if (getMapDisplayer() != null) {
            getMapDisplayer().centerTo(position);
        }
    }

    public void setProfiles(List<Profile> profiles) {
        // Ignores profiles while the fragment is detached; otherwise the subclass handles them
        // before the map shows them.
        if (getActivity() == null) return;

        handleReceivedProfiles(profiles);
        if (getMapDisplayer() != null) {
            getMapDisplayer().setProfiles(profiles);
        }
    }

    /**
     * Stores the address first, then lets the subclass handle it, then updates the map, so
     * getUserPosition already returns the new address inside the subclass callback.
     */
    protected final void setUserAddressPosition(Address address) {
        mUserAddress = address;

        handleReceivedUserAddress(address);

        if (getMapDisplayer() != null) {
            getMapDisplayer().setUserPosition(mUserAddress.getPosition());

            // For a customer, the first address centers the map and later ones do not until
            // resetUserCenterFlag; for a driver every address recenters.
            if (!wasUserCentered || isDriver()) {
                wasUserCentered = true;
                getMapDisplayer().centerUserOnMap(mUserAddress);
            }

            // Markers are redrawn after each new user position, whether or not the map recentered.
            displayMarkers();
        }
    }

    protected final void displayLastCachedLocation() {
        // Uses the last known device location as an early center before a fresh position arrives;
        // does nothing when none is cached.
        Location gps = DeviceUtil.getLastLocaiton(getActivity());
        if (gps != null) {
            centerByPosition(new Position(gps));
        }
    }

    /**
     * Empty by default; subclasses override it to reload their data.
     */
    public void refresh() { }

    /**
     * May return null, for example before the map is ready; every caller here checks for that.
     */
    protected abstract AbstractMapViewDisplayer getMapDisplayer();

    public abstract void displayAgrredOrder(Position position);

    protected abstract boolean isDriver();

    public abstract void resetFlags();

    protected abstract void handleReceivedProfiles(List<Profile> profileList);

    /**
     * Clients(customer/taxist) handle the received {@link Address}.
     */
    protected abstract void handleReceivedUserAddress(Address address);

    public abstract void setOrderStatus(OrderStatus status);

    /**
     * Clients(customer/taxist) handle the received {@link Position}.
     */
    protected abstract void processReceivedUserPosition(Position position);

    public abstract boolean isOrderAddressValid();

    public abstract void handleOrderCreated();

    public interface OnAddressDetectingListener {
        void onAddressDetectingStart();

        void onAddressDetectingStop();
    }
}
