/*
 * Driver-side home map. It builds a touchable map view with a driver map displayer and hands that
 * displayer one OrderAddress, which lives as long as the fragment. Most order and address
 * callbacks from the base class do nothing here. Received user positions become the user address,
 * and refresh also refreshes the displayer while routing is shown.
 */
package com.veldazo.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldazo.driver.DriverMapViewDisplayer;

import java.util.List;

import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.OrderAddress;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.widget.TouchableMapView;

public class DriverMapFragment extends AbstractHomeMapFragment {

    public static final String TAG = DriverMapFragment.class.getName();

    /**
     * Final and created with the fragment, so every displayer built in onCreateView receives this
     * same address object.
     */
    private final OrderAddress mOrderAddress = new OrderAddress();

    private AbstractMapViewDisplayer mMapDisplayer;

    private AbstractMapViewDisplayer.OnUserMoveMapListener mUserMoveMapListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the listener is stored in time to be handed to the
        // displayer; if the activity lacks the interface, null is handed over.
        if (activity instanceof AbstractMapViewDisplayer.OnUserMoveMapListener) {
            mUserMoveMapListener = (AbstractMapViewDisplayer.OnUserMoveMapListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableMapView mapView = new TouchableMapView(getActivity(), 1024);
        mMapDisplayer = new DriverMapViewDisplayer(mapView);
        mMapDisplayer.initialize();
        mMapDisplayer.setOrderAddress(mOrderAddress);
        mMapDisplayer.setOnUserMoveMapListener(mUserMoveMapListener);

        // These calls come after mMapDisplayer is assigned, so a base class call to
        // getMapDisplayer from them sees the new displayer instead of null.
        notifyFragmentInstantiated(TAG);
        displayLastCachedLocation();
        return mapView;
    }


    @Override
    public void handleOrderCreated() {

    }

    @Override
    public void displayAgrredOrder(Position client) {

    }

    @Override
    protected void processReceivedUserPosition(Position location) {
        // The position is wrapped in an Address with a null second argument and passed to the base
        // class as the user's address.
        setUserAddressPosition(new Address(location, null));
    }

    @Override
    public void onAddressFound(YandexGeocoderResponse.GeoObject geoObject) {
    }

    @Override
    public void onAddressNotFound() {
    }

    @Override
    public void resetFlags() {
    }

    @Override
    public boolean isOrderAddressValid() {
        return false;
    }

    @Override
    protected boolean isDriver() {
        return true;
    }

    @Override
    public void setOrderStatus(OrderStatus status) {
    }

    @Override
    public AbstractMapViewDisplayer getMapDisplayer() {
        return mMapDisplayer;
    }

    @Override
    protected void handleReceivedUserAddress(Address address) {
    }

    @Override
    protected void handleReceivedProfiles(List<Profile> profiles) {
    }

    @Override
    public void refresh() {
        super.refresh();
        // The displayer refresh is skipped while routing is hidden, or before onCreateView has
        // created the displayer.
        if (bShowRouting && mMapDisplayer != null) {
            mMapDisplayer.refresh();
        }
    }
}
