/*
 * Driver's list of open orders, built on the shared orders fragment with a driver adapter. The
 * host activity must implement the order-select and driver-action listeners. Selecting an order
 * disables list clicks and hands the order to the activity. Each new list, and each rejection,
 * updates the tab title with the order count. compareOrders notifies about orders that are new
 * while the app is in the background or has no active order.
 */
package com.veldazo.driver.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldazo.driver.R;
import com.veldazo.driver.adapters.DriverOrdersAdapter;
import com.veldazo.driver.utils.NewOrderNotification;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractOrdersFragment;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.NotificationUtil;
import taxi.gps.client.core.util.StringUtil;

/**
 * Fragment to display list of new orders.
 */
public class DriverOrdersFragment extends AbstractOrdersFragment<DriverOrdersAdapter> {

    public static final String TAG = DriverOrdersFragment.class.getName();


    private DriverOrdersAdapter mAdapter;

    private OnClientOrderSelectListener mClientOrderSelectListener;

    private OnDriverClickActivityListener mDriverClickArriveListener;

    private OnOrderTabTitleChangeListener mOnOrderTabTitleChangeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These two casts are unconditional, so the host activity must implement both interfaces
        // or attaching throws ClassCastException; only the tab title listener is optional.
        mClientOrderSelectListener = (OnClientOrderSelectListener) activity;
        mDriverClickArriveListener = (OnDriverClickActivityListener) activity;
        if (activity instanceof OnOrderTabTitleChangeListener) {
            mOnOrderTabTitleChangeListener = (OnOrderTabTitleChangeListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        notifyFragmentInstantiated(TAG);
        return view;
    }

    @Override
    protected boolean isDriver() {
        return true;
    }

    @Override
    protected DriverOrdersAdapter initAdapter() {
        // The adapter starts with an empty list and is given the driver action listener that
        // onAttach stored.
        mAdapter = new DriverOrdersAdapter(getActivity(), new ArrayList<Order>());
        mAdapter.setOnDriverClickArriveListener(mDriverClickArriveListener);
        return mAdapter;
    }

    /**
     * When some item was pressed.
     *
     * @param order item
     */
    @Override
    protected void onOrderSelected(Order order) {
        // List clicks are turned off before the listener is told, so further taps cannot select a
        // second order; this class never turns them back on.
        setListViewClickable(false);

        if (mClientOrderSelectListener != null) {
            mClientOrderSelectListener.onClientOrderSelected(order);
        }
    }

    /**
     * Set orders {@link taxi.gps.client.core.data.Order} to display to user.
     *
     * @param orders in adapter.
     */
    @Override
    public final void setOrders(List<Order> orders) {
        super.setOrders(orders);
        // Building the title calls getString, which needs an attached activity, so a detached
        // fragment still passes the list to the base class but skips the title; a null or empty
        // list counts as zero.
        if (getActivity() != null) {
            if (CollectionUtil.isEmpty(orders)) {
                displayNumberOfOrders(0);
            } else {
                displayNumberOfOrders(orders.size());
            }
        }
    }

    private void notifyTitleChanges(String title) {
        if (mOnOrderTabTitleChangeListener != null) {
            mOnOrderTabTitleChangeListener.onTabTitleChanged(title);
        }
    }

    private void displayNumberOfOrders(int numberOfOrders) {
        // Zero or less shows the plain orders title; for example, 3 orders give that title
        // followed by " (3)".
        if (numberOfOrders <= 0) {
            notifyTitleChanges(getString(R.string.home_orders));
        } else {
            notifyTitleChanges(StringUtil.getFormattedString("%s (%d)", getString(R.string.home_orders), numberOfOrders));
        }
    }

    /**
     * Update the tab title with the number of orders still displayed.
     *
     * @param order
     */
    @Override
    public void rejectOrder(Order order) {
        super.rejectOrder(order);
        // The count is read after the base rejectOrder call returns, so the title matches the list
        // that call left behind.
        displayNumberOfOrders(getCountOfOrdersDisplayed());
    }

    @Override
    protected void compareOrders(List<Order> old, List<Order> newOrders) {
        //notify about new orders only when activity is in background or there is no active order
        if (!AbstractApplication.isAppActivityVisible()
                || AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN) {
            if (!CollectionUtil.isEmpty(newOrders)) {
                if (CollectionUtil.isEmpty(old)) {
                    notifyDriverNewOrders(newOrders.size());
                } else {
                    // Orders are matched with List.contains, so matching follows Order.equals; for
                    // example, old [A, B] and new [B, C, D] count 2, while an unchanged list
                    // counts 0 and posts nothing.
                    int num = 0;
                    for (Order order : newOrders) {
                        if (!old.contains(order)) {
                            ++num;
                        }
                    }//count of new orders

                    if (num > 0) {
                        notifyDriverNewOrders(num);
                    }
                }
            }
        }
    }

    private void notifyDriverNewOrders(int numOfNewOrders) {
        Bundle bundle = new Bundle();
        // The count is stored as a string, not an int, under this key in the bundle given to the
        // notification.
        bundle.putString("NewOrderNotification.KEY_NUM_OF_NEW_ORDERS", String.valueOf(numOfNewOrders));
        NotificationUtil.sendNotification(getActivity(), new NewOrderNotification(bundle));
    }

    public interface OnOrderTabTitleChangeListener {
        @Deprecated
        void onTabTitleChanged(String title);
    }

    public interface OnDriverClickActivityListener {
        /**
         * When process was cancelled by driver or some error appeared.
         */
        void onOrderCancel();

        /**
         * When driver arrived to customer's place
         */
        void onOrderDriverArrived();

        /**
         * When order was finished.
         */
        void onOrderCompleted(float cost);
    }

    public interface OnClientOrderSelectListener {
        void onClientOrderSelected(Order order);
    }

}
