/*
 * Binds a list of Order objects to item_order_list rows and caches each row's views in a Holder.
 * initViewHolder looks up the views of a new row, and bindView fills them for a position based on
 * the order's DriverActivity. With no DriverActivity, the customer details, buttons and phone are
 * hidden. Otherwise they are shown with cancel and dial actions, plus an arrive button for
 * RESERVED. Cancel and arrive taps go to the single listener set through
 * setOnDriverClickArriveListener.
 */
package com.veldazo.driver.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldazo.driver.R;
import com.veldazo.driver.fragments.DriverOrdersFragment;

import java.util.List;

import taxi.gps.client.core.adapter.ViewHolderBaseAdapter;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.enums.DriverActivity;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.widget.RobotoTextView;

public class DriverOrdersAdapter extends ViewHolderBaseAdapter<Order, DriverOrdersAdapter.Holder>{

    /**
     * Holds the row views found once in initViewHolder, so bindView does not search for them
     * again.
     */
    public static class Holder{

        public RobotoTextView clientName;
        public RobotoTextView arrivedView;
        public RobotoTextView cancelView;
        public RobotoTextView fromView;
        public RobotoTextView whereView;
        public RobotoTextView clientPhoneNumberView;
        public LinearLayout buttonsLayout;
        public ImageView phoneIcon;
        public LinearLayout detailLyout;

    }


    /**
     * Receives both cancel and arrive taps; it stays null until the setter is called.
     */
    private DriverOrdersFragment.OnDriverClickActivityListener mListener;

    public DriverOrdersAdapter(Context context, List<Order> orders) {
        super(context, orders, R.layout.item_order_list);
    }

    public void setOnDriverClickArriveListener(DriverOrdersFragment.OnDriverClickActivityListener listener){
        this.mListener = listener;
    }

    @Override
    protected Holder initViewHolder(View view) {
        Holder holder = new Holder();

        holder.clientName = (RobotoTextView)view.findViewById(R.id.item_order__client_name);
        holder.arrivedView = (RobotoTextView)view.findViewById(R.id.item_order_arrived);
        holder.fromView = ((RobotoTextView)view.findViewById(R.id.item_order_from));
        holder.whereView = ((RobotoTextView)view.findViewById(R.id.item_order_where));
        holder.buttonsLayout = (LinearLayout)view.findViewById(R.id.item_order_button_layout);
        holder.phoneIcon = (ImageView)view.findViewById(R.id.phone_icon);
        holder.clientPhoneNumberView = ((RobotoTextView)view.findViewById(R.id.item_order_client_phone_number));
        holder.cancelView = (RobotoTextView)view.findViewById(R.id.item_order_cancel);
        holder.detailLyout = (LinearLayout)view.findViewById(R.id.item_order_client_detail_layout);

        view.setTag(holder);
        return holder;
    }

    @Override
    protected void bindView(View view, Holder holder, int position) {
        final Order order = getItem(position);

        // The name line is hidden when the formatted name is null or empty; otherwise it reads as
        // the title string, a space, then the name.
        if (TextUtils.isEmpty(order.getCustomer().getFormattedName())){
            holder.clientName.setVisibility(View.GONE);
        }
        else{
            holder.clientName.setVisibility(View.VISIBLE);

            String clientName = mRes.getString(R.string.item_list_order_title) + " " + order.getCustomer().getFormattedName();

            holder.clientName.setText(clientName);
        }

        holder.fromView.setText(order.getFrom().getDescription());

        // A missing destination, or one without a description, shows the address_unknown text
        // instead; the field is visible either way.
        if (order.getTo() == null || order.getTo().getDescription() == null) {
            holder.whereView.setVisibility(View.VISIBLE);
            holder.whereView.setText(view.getResources().getString(R.string.address_unknown));
        } else {
            holder.whereView.setVisibility(View.VISIBLE);
            holder.whereView.setText(order.getTo().getDescription());
        }
        final DriverActivity driverActivity = order.getDriverActivity();

        // Any non-null state shows the detail and button areas and wires up cancel and dial; only
        // RESERVED and ARRIVED get further handling below.
        if (driverActivity != null) {
            holder.detailLyout.setVisibility(View.VISIBLE);
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.arrivedView.setEnabled(true);
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is forwarded with no order argument, so the listener cannot tell
                    // which row was tapped.
                    mListener.onOrderCancel();
                }
            });

            // Kept final so the click listener dials the number of the order bound in this call.
            final String phone = order.getCustomer().getPhone();
            holder.clientPhoneNumberView.setText(phone);
            holder.clientPhoneNumberView.setVisibility(View.VISIBLE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            // Tapping the phone dials it.
            holder.clientPhoneNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtil.phoneCall(v.getContext(), phone);
                }
            });

            // RESERVED shows the arrive button, and tapping arrive notifies the listener.
            if (driverActivity == DriverActivity.RESERVED) {
                holder.arrivedView.setVisibility(View.VISIBLE);

                holder.arrivedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called only when one has been set.
                        if ((driverActivity == DriverActivity.RESERVED || driverActivity == DriverActivity.ARRIVED)
                                && mListener != null) {
                            mListener.onOrderDriverArrived();
                        }
                    }
                });
            }
            else if (driverActivity == DriverActivity.ARRIVED) {
                // In ARRIVED state the arrive button is hidden, which leaves cancel and the phone
                // as the remaining actions.
                holder.clientPhoneNumberView.setText(order.getCustomer().getPhone());
                holder.clientPhoneNumberView.setVisibility(View.VISIBLE);
                holder.phoneIcon.setVisibility(View.VISIBLE);
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.fromView.setVisibility(View.VISIBLE);
                holder.whereView.setVisibility(View.VISIBLE);
                holder.arrivedView.setVisibility(View.GONE);
            }
        }
        else{
            // With no DriverActivity only the pickup address, the destination and possibly the
            // name stay visible; the phone, buttons and details are hidden.
            holder.clientPhoneNumberView.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);
            holder.fromView.setVisibility(View.VISIBLE);
            holder.detailLyout.setVisibility(View.GONE);
        }
    }
}
