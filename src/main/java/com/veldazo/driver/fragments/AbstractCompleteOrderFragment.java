/*
 * Base for the fragments that finish an order. createBundle packs the cost and customer profile
 * under two keys, which subclasses read back when they build their views. onAttach keeps the host
 * activity as the action bar listener if it implements that interface.
 */
package com.veldazo.driver.fragments;

import android.app.Activity;
import android.os.Bundle;

import taxi.gps.client.core.OnActionbarChangeListener;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.BaseFragment;

/**
 * Class to keep parent constants of fragment to complete order either with cost or without.
 */
public abstract class AbstractCompleteOrderFragment extends BaseFragment {

    public static final String ARG_COST = "CostOrderFragment.ARG_COST";
    public static final String ARG_CUSTOMER = "CostOrderFragment.ARG_CUSTOMER";

    protected OnActionbarChangeListener mActionbarListener;

    protected AbstractCompleteOrderFragment() {
    }

    /**
     * Subclass factory methods pass this bundle to setArguments, with the customer stored as a
     * Serializable and the cost as a double.
     */
    protected static Bundle createBundle(double cost, Profile customer) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CUSTOMER, customer);
        args.putDouble(ARG_COST, cost);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnActionbarChangeListener) {
            mActionbarListener = (OnActionbarChangeListener) activity;
        }
    }
}
