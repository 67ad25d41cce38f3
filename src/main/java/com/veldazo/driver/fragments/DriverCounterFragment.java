package com.veldazo.driver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldazo.driver.DriverApplication;
import com.veldazo.driver.R;
import com.veldazo.driver.views.CounterView;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.ServiceType;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.fragments.AbstractCounterFragment;
import taxi.gps.client.core.util.Counter;

/**
 * Counter of distance fragment.
 */
public class DriverCounterFragment extends AbstractCounterFragment {

    public static final String ARG_CITY = "ARG_CITY.DriverCounterFragment";

    /**
     * Counter values live in the app preferences under these keys, so they survive recreation.
     * init restores them only for the same order.
     */
    public static final String PREF_COUNTER_PRICE = "counter.price";
    public static final String PREF_COUNTER_TIME = "counter.time";
    public static final String PREF_COUNTER_DIST = "counter.distance";

    /**
     * Component view
     */
    private CounterView mCounterView;
    /**
     * Listener to retrieve notification when order completed and set arrival time.
     */
    private CounterView.OnCounterEventListener mListener;

    /**
     * Actual city profile used by counter fragment.
     */
    private City mCity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CounterView.OnCounterEventListener) {
            mListener = (CounterView.OnCounterEventListener) activity;
        }
    }

    /**
     * Create a new instance of DriverCounterFragment for the given city.
     *
     * @param city
     * @return instance of DriverCounterFragment
     */
    public static DriverCounterFragment newInstance(City city) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DriverCounterFragment.ARG_CITY, city);

        DriverCounterFragment fragment = new DriverCounterFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Default constructor without any parameters. Does not pass any city.
     */
    @SuppressLint("ValidFragment")
    public DriverCounterFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_counter, null);
        mCounterView = (CounterView) view;
        setRetainInstance(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a city argument nothing is set up here, and init returns early as well.
        mCity = (City) getArguments().getSerializable(ARG_CITY);
        if (mCity != null) {
            setTariff();
            //set listener
            mCounterView.setOnCounterEventListener(mListener);
            mCounterView.setOnCounterChangeValueListener(new Counter.OnCounterChangeValueListener() {
                @Override
                public void onValuesChanged(float price, int time, float distance) {
                    saveCounterValues(price, time, distance);
                }
            });

            // Saved values are restored only when mOrderId is non-zero.
            if (mOrderId != 0) {
                init();
            }
        }//otherwise this view is not init
    }


    /**
     * Method to restore counter values saved for the current order.
     */
    @Override
    public void init() {
        if (mCity == null) {
            return;
        }
        SharedPreferences pref = AbstractApplication.getPreference();

        // Saved values belong to the order stored under "orderId". For -1 or a different order,
        // they are replaced by the reservation price with zero time and distance.
        int lastOrderId = AbstractApplication.loadPreference("orderId", Integer.class);

        // Missing values default to zero, and a saved price of exactly 0 is treated as not saved.
        float dist = pref.getFloat(PREF_COUNTER_DIST, 0.0f);
        int time = pref.getInt(PREF_COUNTER_TIME, 0);
        float price = pref.getFloat(PREF_COUNTER_PRICE, 0.0f);
        //price was not saved
        if (price == 0.0f) {

            // The reservation price always comes from getTarif(), whichever tariff was set on the
            // view.
            price = mCity.getTarif().getReservation();
        }
        //set defaults
        if (lastOrderId == DriverApplication.INVALID_ORDER_ID || lastOrderId != mOrderId) {
            price = mCity.getTarif().getReservation();
            time = 0;
            dist = 0;
        }
        if (mCounterView != null) {
            // The order's service type is known only once the order reaches the counter.
            setTariff();
            mCounterView.restore(price, time, dist);
            mCounterView.notifyDataSetChanged();
        }
    }

    /**
     * A null service type falls back to the passenger tariff. A type matching none of the three
     * leaves the tariff unchanged.
     */
    private void setTariff() {
        if (mOrderServiceType == null || mOrderServiceType == ServiceType.PASSENGER.getId()) {
            mCounterView.setTariff(mCity.getTarif(), mCity.getBorders());
        } else if (mOrderServiceType == ServiceType.MINIVEN.getId()) {
            mCounterView.setTariff(mCity.getCargoTarif(), mCity.getBorders());
        } else if (mOrderServiceType == ServiceType.BUSINESS_CLASS.getId()) {
            mCounterView.setTariff(mCity.getVipTarif(), mCity.getBorders());
        }
    }

    /**
     * The main method of fragment. Here counter calculates price according to new location.
     *
     * @param location new location of driver.
     */
    @Override
    public void setLocation(Location location) {
        // Locations are ignored before the view exists or while the fragment has no activity.
        if (mCounterView != null && getActivity() != null) {
            mCounterView.setLocation(location, mOrderId);
        }
    }

    @Override
    public void stopCounter() {
        if (mCounterView != null && getActivity() != null) {
            mCounterView.pause();
        }
    }

    /**
     * Reset all data (time,distance and price) to default values.
     */
    @Override
    public void resetCounter() {
        if (mCounterView != null && getActivity() != null) {
            mCounterView.reset();
            City city = (City) getArguments().getSerializable(ARG_CITY);
            if (city != null) {
                // The reset is saved before the view is restored, so a later init reads the
                // reservation price and not the old total.
                saveCounterValues(city.getTarif().getReservation(), 0, 0);
                mCounterView.restore(city.getTarif().getReservation(), 0, 0);
                mCounterView.notifyDataSetChanged();
            }
        }
    }

    private void saveCounterValues(float price, int time, float distance) {
        SharedPreferences.Editor editor = AbstractApplication.getPreference().edit();
        editor.putFloat(PREF_COUNTER_PRICE, price);
        editor.putInt(PREF_COUNTER_TIME, time);
        editor.putFloat(PREF_COUNTER_DIST, distance);
        // apply writes asynchronously, so the values may not be on disk yet if the process dies
        // right after.
        editor.apply();
    }

}
