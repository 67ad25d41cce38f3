/*
 * Base fragment for a counter tied to an order: setters store the order id and optional service
 * type for subclasses, which implement starting, location feeding, stopping and resetting.
 */
package taxi.gps.client.core.fragments;

import android.location.Location;

public abstract class AbstractCounterFragment extends BaseFragment {

    protected int mOrderId;

    /**
     * Boxed so it can stay null when no service type has been set.
     */
    protected Integer mOrderServiceType;

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public void setOrderServiceType(Integer orderServiceType) {
        mOrderServiceType = orderServiceType;
    }

    public abstract void init();

    public abstract void setLocation(Location location);

    public abstract void stopCounter();

    public abstract void resetCounter();

}
