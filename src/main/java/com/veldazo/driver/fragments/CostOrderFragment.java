/*
 * Shows the cost of a finished order, with close and leave-feedback buttons, built from the
 * arguments that newFragment stores through the base class bundle. When the view is created, it
 * sets the action bar title to the customer's formatted name and fills the price view with the
 * cost. Both button clicks go to the host activity when that activity implements
 * OnCostOrderListener.
 */
package com.veldazo.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldazo.driver.R;

import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.widget.PriceView;

public class CostOrderFragment extends AbstractCompleteOrderFragment {

    public static final String TAG = CostOrderFragment.class.getSimpleName();

    private OnCostOrderListener mListener;

    /**
     * Building the fragment through this factory fills ARG_COST and ARG_CUSTOMER, which
     * onCreateView needs.
     */
    public static CostOrderFragment newFragment(double cost, Profile customer) {
        CostOrderFragment fragment = new CostOrderFragment();
        fragment.setArguments(createBundle(cost, customer));

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCostOrderListener) {
            mListener = (OnCostOrderListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cost_complete_order, null);
        Bundle args = getArguments();
        // An empty bundle means the fragment was not made by newFragment, so the view refuses to
        // build rather than show a zero cost with no customer.
        if (args.isEmpty()) {
            throw new IllegalArgumentException("You must pass Arguments!");
        }
        Profile customer = (Profile) args.getSerializable(ARG_CUSTOMER);
        if (mActionbarListener != null) {
            mActionbarListener.onActionbarChange(customer.getFormattedName(), true);
        }
        double cost = args.getDouble(ARG_COST);
        ((PriceView) v.findViewById(R.id.complete_order_cost)).setPrice(cost);

        v.findViewById(R.id.complete_order_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCostOrderClose();
            }
        });
        v.findViewById(R.id.complete_order_leave_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCostOrderFeedback();
            }
        });

        return v;
    }

    public interface OnCostOrderListener {

        void onCostOrderClose();

        void onCostOrderFeedback();
    }


}
