/*
 * Runs the end of an order. It marks the driver busy, reads the cost, customer profile and order
 * id from the intent, and first shows the cost screen. From the cost screen the driver either
 * closes with empty feedback or moves to the feedback screen, which sends typed text or returns to
 * the cost screen. Every exit passes through closeWithResult, which clears the busy flag and hands
 * the caller a FeedbackRequest for the customer and order with RESULT_OK instead of sending it
 * here.
 */
package com.veldazo.driver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.veldazo.driver.DriverApplication;
import com.veldazo.driver.R;
import com.veldazo.driver.fragments.CostOrderFragment;
import com.veldazo.driver.fragments.FeedbackOrderFragment;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.OnActionbarChangeListener;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.network.request.FeedbackRequest;

/**
 * Класс активити завершения заказа, в котором переключаются
 * фрагменты суммы заказа и отзыва
 */
public class DriverCompleteOrderActivity extends BaseFragmentActivity implements CostOrderFragment.OnCostOrderListener, FeedbackOrderFragment.OnFeedbackListener, OnActionbarChangeListener {

    public final static String EXTRA_COST = "DriverCompleteOrderActivity.COST";
    public final static String EXTRA_CUSTOMER = "DriverCompleteOrderActivity.EXTRA_CUSTOMER";
    public final static String EXTRA_ORDER_ID = "DriverCompleteOrderActivity.EXTRA_ORDER_ID";
    public final static String RESULT_EXTRA = "DriverCompleteOrderActivity.RESULT_EXTRA";

    public final static int REQUEST_CODE = 6009;

    private double mCost;
    private Profile mCustomer;
    private int mOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);

        ((DriverApplication) AbstractApplication.getApp()).setDriverBusy(true);

        // The extras are required. A missing cost or order id reads as 0, and a missing customer
        // as null.
        Bundle bundle = getIntent().getExtras();
        mCost = bundle.getDouble(EXTRA_COST);
        mCustomer = (Profile) bundle.getSerializable(EXTRA_CUSTOMER);
        mOrderId = bundle.getInt(EXTRA_ORDER_ID);

        showCostFragment();
    }

    private void showCostFragment() {
        replaceFragment(CostOrderFragment.newFragment(mCost, mCustomer), CostOrderFragment.TAG, R.id.complete_order_layout);
    }

    private void showFeedbackFragment() {
        replaceFragment(FeedbackOrderFragment.newFragment(mCost, mCustomer), FeedbackOrderFragment.TAG, R.id.complete_order_layout);
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    public void onCostOrderClose() {

        // Closing from the cost screen still produces a feedback request, with empty content.
        FeedbackRequest request = createRequest("");

        closeWithResult(request);
    }

    @Override
    public void onCostOrderFeedback() {
        showFeedbackFragment();
    }

    @Override
    public void onFeedbackSend(String feedbackContent) {
        closeWithResult(createRequest(feedbackContent));
    }

    @Override
    public void onFeedbackClose() {
        showCostFragment();
    }

    @Override
    public void onActionbarChange(String title, boolean isMenu) {
        initActionbar(title, isMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final boolean result;

        // The action-bar home button goes through the same confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            result = true;
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. The no button has no listener, and confirming closes with
        // empty feedback just like the cost screen's close.
        displayConfirmationDialog(getString(R.string.attention), getString(R.string.msg_close_completed_order), getString(R.string.no), getString(R.string.yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(createRequest(""));
            }
        });

    }

    private final FeedbackRequest createRequest(String content) {
        return new FeedbackRequest(mCustomer.getId(), content, mOrderId);
    }

    private void closeWithResult(FeedbackRequest request) {
        ((DriverApplication) AbstractApplication.getApp()).setDriverBusy(false);

        final Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA, request);
        setResult(RESULT_OK, intent);
        finish();
    }
}
