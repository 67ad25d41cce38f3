/*
 * Modal dialog in which the driver picks an approximate arrival time and sends it to a listener.
 * onCreateDialog inflates the layout and wires the views. The send button either passes the picked
 * time to the listener and closes the dialog, or shows an error text when no time is picked;
 * touching the picker hides the error again. The listener must be set through
 * setOnArriveTimeSelectListener before send is pressed.
 */
package com.veldazo.driver.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.veldazo.driver.R;
import com.veldazo.driver.views.ArrivalTimeView;

import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.widget.RobotoTextView;

/**
 * Dialog where the driver selects the approximate time of arrival.
 */
public class ApproximateTimeFragmentDialog extends BaseDialog implements DialogInterface.OnCancelListener {

    public static final String TAG = "ApproximateTimeFragmentDialog";

    /**
     * Listener that receives the selected arrival time.
     */
    private OnArriveTimeSelectListener mListener;

    /**
     * Arrival time picker view.
     */
    private ArrivalTimeView mArrivalView;

    /**
     * @see com.veldazo.driver.R.id#dialog_approximate_time_err_msg
     */
    private RobotoTextView mErrView;

    public ApproximateTimeFragmentDialog() {
        // The priority is set in the constructor, so it is already in place when the dialog is
        // shown.
        setPrioritet(Prioritet.HIGH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = View.inflate(getActivity(), R.layout.dialog_approximate_time, null);
        dialog.setContentView(v);
        initViews(v);
        // Returning true for the back key consumes it, and setCancelable(false) below blocks
        // outside touches, so the dialog closes only through its send or close buttons; other keys
        // return false and pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Method to find all dialog components.
     */
    private void initViews(View v) {
        mErrView = (RobotoTextView) v.findViewById(R.id.dialog_approximate_time_err_msg);
        mArrivalView = (ArrivalTimeView) v.findViewById(R.id.dialog_approximate_time);
        mArrivalView.setOnTimeTouchListener(new ArrivalTimeView.OnTimeTouchListener() {
            @Override
            public void onArrivalTimeTouch() {
                mErrView.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.dialog_approximate_time_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty time keeps the dialog open and shows the error, so the listener
                // is only ever called with a non-empty time.
                if (TextUtils.isEmpty(mArrivalView.getArrivalTime())) {
                    mErrView.setVisibility(View.VISIBLE);
                } else {
                    mListener.onArriveTimeSelected(mArrivalView.getArrivalTime());
                    // Dismissing with state loss allowed avoids an exception when the click
                    // arrives after the activity has saved its instance state.
                    dismissAllowingStateLoss();
                }
            }
        });

        v.findViewById(R.id.dialog_approximate_time_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    public void setOnArriveTimeSelectListener(OnArriveTimeSelectListener listener) {
        mListener = listener;
    }

    public interface OnArriveTimeSelectListener {
        void onArriveTimeSelected(String msg);
    }

}
