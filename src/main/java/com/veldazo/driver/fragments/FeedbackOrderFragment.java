/*
 * Screen that shows an order's cost together with a feedback text input, and forwards the close
 * and send buttons to the host activity through OnFeedbackListener. newFragment stores the cost
 * and profile in the arguments through createBundle. onCreateView then reads the cost back, sets
 * the action bar title and wires both buttons, and it throws IllegalArgumentException when the
 * arguments are empty. The listener is captured in onAttach, which runs before onCreateView.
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
import taxi.gps.client.core.widget.TextInput;

public class FeedbackOrderFragment extends AbstractCompleteOrderFragment {
    public static final String TAG = FeedbackOrderFragment.class.getSimpleName();

    /**
     * The host activity implements this interface to receive the close action and the typed
     * feedback text.
     */
    public interface OnFeedbackListener {
        public void onFeedbackClose();

        public void onFeedbackSend(String feedback);
    }

    /**
     * Stays null when the host activity does not implement OnFeedbackListener.
     */
    private OnFeedbackListener mListener;

    public FeedbackOrderFragment() {
    }

    /**
     * Factory that attaches the cost and profile arguments that onCreateView needs.
     */
    public static FeedbackOrderFragment newFragment(double cost, Profile profile) {
        final FeedbackOrderFragment fragment = new FeedbackOrderFragment();
        fragment.setArguments(createBundle(cost, profile));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFeedbackListener) {
            mListener = (OnFeedbackListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, null);
        Bundle args = getArguments();
        // Empty arguments make onCreateView throw instead of building the screen.
        if (!args.isEmpty()) {
            // The title change is skipped when no action bar listener is set.
            if (mActionbarListener != null) {
                mActionbarListener.onActionbarChange(getString(R.string.title_leave_feedback), true);
            }
            // Reads the cost under this literal key, which must match the key used when the bundle
            // was built; otherwise Bundle.getDouble returns 0.0.
            double cost = args.getDouble("CostOrderFragment.ARG_COST");
            PriceView priceView = (PriceView) v.findViewById(R.id.fragment_feedback_cost);
            priceView.setPrice(cost);
            v.findViewById(R.id.fragment_feedback_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFeedbackClose();
                }
            });
            final TextInput input = (TextInput) v.findViewById(R.id.fragment_feedback_input);
            v.findViewById(R.id.fragment_feedback_send_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the input's text as it stands at the moment of the click.
                    mListener.onFeedbackSend(input.getText().toString());
                }
            });
        } else {
            throw new IllegalArgumentException("You must pass Arguments!");
        }
        return v;
    }

}
