/*
 * Shows orders in a ListView whose adapter the subclass supplies, and passes a tapped order to
 * onOrderSelected. setOrders first toggles an empty-state label and divider height, then gives the
 * subclass both the old and the new lists through compareOrders before replacing the adapter data.
 * The list-related methods do nothing before onCreateView has created the views.
 */
package taxi.gps.client.core.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import taxi.gps.client.core.R;
import taxi.gps.client.core.adapter.ViewHolderBaseAdapter;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.util.CollectionUtil;

public abstract class AbstractOrdersFragment<T extends ViewHolderBaseAdapter<Order, ?>> extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private T mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_orders, container, false);
        // The adapter must exist before setAdapter and before setOrders or rejectOrder can use it.
        mAdapter = initAdapter();
        mListView = (ListView) view.findViewById(R.id.home_orders__listview);
        mEmptyView = (TextView) view.findViewById(R.id.home_orders__empty);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.dividers_and_icons)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.height_divider));
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onOrderSelected(mAdapter.getItem(position));
    }

    public void setOrders(List<Order> orders) {
        // Orders passed before onCreateView are dropped, not kept for later.
        if (mEmptyView != null) {
            if (CollectionUtil.isEmpty(orders)) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                // With a single row no divider is drawn; with more, the dimension from
                // onCreateView is put back.
                if (orders.size() == 1) {
                    mListView.setDividerHeight(0);
                } else {
                    mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.height_divider));
                }
            }
            // compareOrders runs before setData, so mAdapter.getData() still holds the previous
            // list.
            compareOrders(mAdapter.getData(), orders);
            mAdapter.setData(orders);
        }
    }

    public void rejectOrder(Order order) {
        if (mAdapter != null) {
            mAdapter.remove(order);
        }
    }

    protected final int getCountOfOrdersDisplayed() {
        // Gives 0 before onCreateView has created the adapter.
        return mAdapter == null
                ? 0
                : mAdapter.getCount();
    }

    public void setListViewClickable(boolean isClickable) {
        if (mListView != null) {
            mListView.setClickable(isClickable);
            // setEnabled(false) also stops item clicks, so onOrderSelected is not reached while
            // the list is disabled.
            mListView.setEnabled(isClickable);
        }
    }

    protected abstract T initAdapter();

    protected abstract void onOrderSelected(Order order);

    protected abstract void compareOrders(List<Order> oldOrders, List<Order> newOrders);

    protected abstract boolean isDriver();

}
