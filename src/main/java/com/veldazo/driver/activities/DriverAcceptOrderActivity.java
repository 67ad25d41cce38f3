/*
 * Shows a new order offered to the driver: its pickup and destination addresses and a map of
 * driver, pickup and destination. The driver can reserve the order or reject it. Accept opens a
 * non-cancelable arrival-time dialog, stores the chosen time on the order and sends a ReserveOrder
 * POST; reject sends a RejectOrder POST at once. Each request runs on a cached background executor
 * and answers on the UI thread through a handler. The handler updates the application's order
 * status and, on success or an acknowledged error, finishes with a result intent carrying the
 * order and whether it was accepted. The isInProgress flag blocks further clicks and the back
 * button from the start of a request until it fails.
 */
package com.veldazo.driver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.veldazo.driver.DriverApplication;
import com.veldazo.driver.R;
import com.veldazo.driver.fragments.ApproximateTimeFragmentDialog;
import com.veldazo.driver.fragments.DriverOrderMapFragment;
import com.veldazo.driver.network.request.RejectOrderRequest;
import com.veldazo.driver.network.request.ReserveOrderRequest;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractOrderMapFragment;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.response.ReserveOrderResponse;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.RobotoTextView;

public class DriverAcceptOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra under which the caller passes the driver's Position, read together with the
     * order in readArgs.
     */
    public static final String EXTRA_DRIVER_POSITION = "DriverAcceptOrderActivity.EXTRA_DRIVER_POSITION";
    /**
     * Result extra holding a boolean that is true only when the reservation went through.
     */
    public static final String EXTRA__IS_ACCEPTED = "EXTRA__IS_ACCEPTED";
    public static final int REQUEST_CODE = 113;

    /**
     * Set when a reserve or reject request starts. It is cleared only when the reply is null or
     * invalid, so clicks and back stay blocked until then.
     */
    private boolean isInProgress;
    /**
     * Read from the launching intent. It stays null when the intent has no extras, and onCreate
     * then skips view and map setup.
     */
    private Order mOrder;
    private Position mDriverPosition;
    private AbstractOrderMapFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionbar(getString(R.string.new_oder), true);
        setContentView(R.layout.activity_accept_order);

        readArgs();

        // Without an order the bare layout is shown, with no click listeners, texts or map.
        if (mOrder != null) {
            //reset order id because of restoring activity from the stack
            AbstractApplication.savePreference(DriverApplication.PREF_ORDER_ID, DriverApplication.INVALID_ORDER_ID, Integer.class);

            intViews();
            addMapFragment();
        }
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    public void onClick(View v) {
        // A second accept or reject waits for the running request's reply.
        if (isInProgress) {
            return;
        }
        // Accept sends nothing yet; the request starts only after an arrival time is picked in the
        // dialog.
        if (v.getId() == R.id.order_accept) {
            showArrivalTimeDialog();
        } else if (v.getId() == R.id.order_cancel) {
            // The reject handler's type selects the StatusResponse overload, which also shows a
            // progress message.
            BaseRequest request = new RejectOrderRequest(DriverApplication.getApp().getTicket(), mOrder);
            startHttpRequest(request, "RejectOrder", new ActionRejectClickHandler(false));
        }
    }

    /**
     * Leaves mOrder and mDriverPosition untouched when there is no intent, no extras or an empty
     * extras bundle.
     */
    private void readArgs() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !CollectionUtil.isEmpty(bundle.keySet())) {
                mOrder = Extra.getInstance(Order.class, bundle, Extra.ORDER);
                mDriverPosition = Extra.getInstance(Position.class, bundle, EXTRA_DRIVER_POSITION);
            }
        }
    }

    private void intViews() {
        findViewById(R.id.order_accept).setOnClickListener(this);
        findViewById(R.id.order_cancel).setOnClickListener(this);
        // A busy driver, flagged while completing an order, can only view the offer because both
        // buttons are hidden.
        if (((DriverApplication) AbstractApplication.getApp()).isDriverBusy()) {
            findViewById(R.id.order_accept).setVisibility(View.GONE);
            findViewById(R.id.order_cancel).setVisibility(View.GONE);
        }
        RobotoTextView fieldFrom = (RobotoTextView) findViewById(R.id.order_from);
        RobotoTextView fieldWhere = (RobotoTextView) findViewById(R.id.order_where);

        // The pickup address is needed here; only the destination may be missing.
        fieldFrom.setText(mOrder.getFrom().getDescription());

        // Falls back to the address-unknown text when the destination is null or its description
        // is null or empty.
        if (mOrder.getTo() != null && (!TextUtils.isEmpty(mOrder.getTo().getDescription()))) {
            fieldWhere.setText(mOrder.getTo().getDescription());
        } else {
            fieldWhere.setText(getResources().getString(R.string.address_unknown));
        }
    }

    /**
     * Passes the map fragment three marker descriptions: the driver's position, the pickup and,
     * only when the order has one, the destination.
     */
    private void addMapFragment() {

        mFragment = new DriverOrderMapFragment();
        Bundle args = new Bundle();

        args.putSerializable("AbstractOrderMapFragment.ARG_DRIVER_MARKER_INFO", new AbstractOrderMapFragment.MarkerInfo(mDriverPosition,
                getString(R.string.you), R.drawable.marker_driver));

        args.putSerializable("AbstractOrderMapFragment.ARG_FROM_MARKER_INFO", new AbstractOrderMapFragment.MarkerInfo(mOrder.getFrom().getPosition(),
                getString(R.string.start_address), R.drawable.start));

        if (mOrder.getTo() != null) {
            args.putSerializable("AbstractOrderMapFragment.ARG_TO_MARKER_INFO", new AbstractOrderMapFragment.MarkerInfo(mOrder.getTo().getPosition(),
                    getString(R.string.end_address), R.drawable.finish));
        }

        mFragment.setArguments(args);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so a recreated activity does
        // not stack a second map.
        ft.replace(R.id.driver_order__map_container, mFragment);
        ft.commit();
    }

    /**
     * Used by the reserve flow. It marks the request as running but opens no progress dialog, and
     * the handler's type selects this overload and with it the ReserveOrderResponse parsing.
     */
    private final void startHttpRequest(BaseRequest request, String urlRequest, ActionClickHandler callback) {
        isInProgress = true;
        initRequest(request, urlRequest, callback);
    }

    private final void initRequest(BaseRequest request, String urlRequest, ActionClickHandler callback) {
        // POSTs to the endpoint named by urlRequest and parses a ReserveOrderResponse. The result
        // reaches the callback on the UI thread.
        HttpRequest.RequestParam<ReserveOrderResponse> params = new HttpRequest.RequestParam<ReserveOrderResponse>(HttpRequest.getUrl(urlRequest), HttpRequest.RequestType.POST, request, ReserveOrderResponse.class, getLocale(), AbstractApplication.getVersionCode());
        HttpRequest<ReserveOrderResponse> httpRequest = new HttpRequest<ReserveOrderResponse>(AbstractApplication.buildUiMessage(callback), params);
        AsyncExecutor.startTaskInCached(httpRequest);
    }

    /**
     * Used by the reject flow. It picks the progress text from the handler's isAccepted flag,
     * shows it, then starts a request parsed as StatusResponse.
     */
    private final void startHttpRequest(BaseRequest request, String urlRequest, ActionRejectClickHandler callback) {
        String progressMessage;
        if (callback.isAccepted) {
            progressMessage = getString(R.string.prgr__order_accept);
        } else {
            progressMessage = getString(R.string.prgr__order_reject);
        }
        showMaterialProgressDialog(progressMessage);
        isInProgress = true;
        initRequest(request, urlRequest, callback);
    }

    /**
     * Works like the other initRequest, but the reply is parsed as StatusResponse and delivered to
     * the reject handler.
     */
    private final void initRequest(BaseRequest request, String urlRequest, ActionRejectClickHandler callback) {
        HttpRequest.RequestParam<StatusResponse> params = new HttpRequest.RequestParam<StatusResponse>(HttpRequest.getUrl(urlRequest), HttpRequest.RequestType.POST, request, StatusResponse.class, getLocale(), AbstractApplication.getVersionCode());
        HttpRequest<StatusResponse> httpRequest = new HttpRequest<StatusResponse>(AbstractApplication.buildUiMessage(callback), params);
        AsyncExecutor.startTaskInCached(httpRequest);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a request runs. isInProgress is reset when the request fails;
        // a success finishes the activity.
        if (isInProgress) {
            showAlertDialog(getString(R.string.err__back_button));
        } else {
            super.onBackPressed();
        }
    }

    private void showArrivalTimeDialog() {
        ApproximateTimeFragmentDialog dialog = new ApproximateTimeFragmentDialog();
        // Back presses and outside taps can't close the dialog.
        dialog.setCancelable(false);
        dialog.setOnArriveTimeSelectListener(new ApproximateTimeFragmentDialog.OnArriveTimeSelectListener() {
            @Override
            public void onArriveTimeSelected(String arriveTime) {
                // The selected value must be a decimal integer string, for example "15" sets
                // arriveIn to 15. Anything else throws NumberFormatException before a request
                // starts.
                mOrder.setArriveIn(Integer.parseInt(arriveTime));
                BaseRequest request = new ReserveOrderRequest(DriverApplication.getApp().getTicket(), mOrder);
                startHttpRequest(request, "ReserveOrder", new ActionClickHandler(true));
            }
        });

        dialog.show(getSupportFragmentManager(), "ApproximateTimeFragmentDialog");
    }

    /**
     * Handles the ReserveOrder reply. Every branch first dismisses the progress dialog and clears
     * the reserve response stored on the application, and only a successful accept stores the new
     * one.
     */
    private class ActionClickHandler implements UICallback<ReserveOrderResponse> {

        private final boolean isAccepted;

        public ActionClickHandler(boolean isAccepted) {
            this.isAccepted = isAccepted;
        }

        @Override
        public void onUiThread(final ReserveOrderResponse result) {

            dismissMaterialProgressDialog();
            DriverApplication.getApp().setReserveOrderResponse(null);
            // A null result is shown as an unknown error. The activity stays open with
            // isInProgress cleared, so the driver can try again.
            if (result == null) {
                AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
                showAlertDialog(Error.UNKNOWN);
                isInProgress = false;
            } else if (!result.isValid()) {

                final Error error = result.getError();

                //hide panel, full update
                AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
                isInProgress = false;

                // ILLEGAL_OPERATION is shown only when isAccepted is set; otherwise it is dropped
                // silently after the status reset.
                if (isAccepted || Error.ILLEGAL_OPERATION != result.getError()) {

                    // Blocked or missing profiles get a plain alert and the activity stays open.
                    // Any other error closes the activity once the alert is tapped, with RESULT_OK
                    // for client-cancelled or unsubmitted orders and RESULT_CANCELED for the rest.
                    if (error == Error.PROFILE_BLOCKED || error == Error.PROFILE_NOT_FOUND) {
                        showAlertDialog(error);
                    } else {
                        showAlertDialog(result.getError(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //order is canceled, close activity
                                if (error == Error.CLIENT_CANCELED_ORDER || error == Error.ORDER_IS_NOT_SUBMITTED) {
                                    backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_OK);
                                }
                                //other error, just update status using switcher
                                else {
                                    backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_CANCELED);
                                }
                            }
                        });
                    }
                }
            } else {
                final String title;
                String msg;

                // An accepted reservation is kept on the application, and the activity finishes at
                // once with RESERVED status.
                if (isAccepted) {
                    title = getString(R.string.order_accepted_title);
                    msg = getString(R.string.order_accepted).toUpperCase();
                    DriverApplication.getApp().setReserveOrderResponse(result);
                    backToHomeActivity(true, OrderStatus.RESERVED, RESULT_OK);
                } else {
                    msg = getString(R.string.order_cancel).toUpperCase();
                    title = getString(R.string.order_cancel_title);
                    showAlertDialog(title, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_OK);
                        }
                    });
                }
            }
        }

        /**
         * Writes the order status to the application before finishing, then returns the order and
         * the accepted flag with the given result code.
         */
        private void backToHomeActivity(boolean isAgreed, OrderStatus status, int resultCode) {
            final Intent intent = new Intent();
            intent.putExtra(DriverAcceptOrderActivity.EXTRA__IS_ACCEPTED, isAgreed);
            AbstractApplication.getApp().setOrderStatus(status);
            intent.putExtra(Extra.ORDER.getName(), mOrder);
            setResult(resultCode, intent);
            finish();
        }
    }

    /**
     * Handles the RejectOrder reply with the same null and error rules as ActionClickHandler. On
     * success it shows a confirmation first and finishes from its button, returning RESERVED when
     * isAccepted is set and UNKNOWN otherwise.
     */
    private class ActionRejectClickHandler implements UICallback<StatusResponse> {

        private final boolean isAccepted;

        public ActionRejectClickHandler(boolean isAccepted) {
            this.isAccepted = isAccepted;
        }

        @Override
        public void onUiThread(final StatusResponse result) {

            dismissMaterialProgressDialog();
            DriverApplication.getApp().setReserveOrderResponse(null);
            if (result == null) {
                AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
                showAlertDialog(Error.UNKNOWN);
                isInProgress = false;
            } else if (!result.isValid()) {

                final Error error = result.getError();

                //hide panel, full update
                AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
                isInProgress = false;

                // The reject click creates this handler with isAccepted false, so an
                // ILLEGAL_OPERATION reply to a reject shows nothing.
                if (isAccepted || Error.ILLEGAL_OPERATION != result.getError()) {

                    if (error == Error.PROFILE_BLOCKED || error == Error.PROFILE_NOT_FOUND) {
                        showAlertDialog(error);
                    } else {
                        showAlertDialog(result.getError(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //order is canceled, close activity
                                if (error == Error.CLIENT_CANCELED_ORDER || error == Error.ORDER_IS_NOT_SUBMITTED) {
                                    backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_OK);
                                }
                                //other error, just update status using switcher
                                else {
                                    backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_CANCELED);
                                }
                            }
                        });
                    }
                }
            } else {
                final String title;
                String msg;

                if (isAccepted) {
                    title = getString(R.string.order_accepted_title);
                    msg = getString(R.string.order_accepted).toUpperCase();
                } else {
                    msg = getString(R.string.order_cancel).toUpperCase();
                    title = getString(R.string.order_cancel_title);

                }
                // The activity finishes only after the confirmation is tapped, so isInProgress
                // stays set and back stays blocked meanwhile.
                showAlertDialog(title, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isAccepted) {
                            backToHomeActivity(true, OrderStatus.RESERVED, RESULT_OK);
                        } else {
                            backToHomeActivity(false, OrderStatus.UNKNOWN, RESULT_OK);
                        }
                    }
                });
            }
        }

        /**
         * Sets the application's order status, then returns the order and the accepted flag with
         * the given result code.
         */
        private void backToHomeActivity(boolean isAgreed, OrderStatus status, int resultCode) {
            final Intent intent = new Intent();
            intent.putExtra(DriverAcceptOrderActivity.EXTRA__IS_ACCEPTED, isAgreed);
            AbstractApplication.getApp().setOrderStatus(status);
            intent.putExtra(Extra.ORDER.getName(), mOrder);
            setResult(resultCode, intent);
            finish();
        }
    }
}
