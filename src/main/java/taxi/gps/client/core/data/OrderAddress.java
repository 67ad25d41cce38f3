/*
 * Keeps a pair of optional addresses, the pickup and the destination, that can be set, cleared and
 * checked. It carries no Gson annotations and is marked deprecated.
 */
package taxi.gps.client.core.data;

import java.io.Serializable;

@Deprecated
public class OrderAddress implements Serializable {

    private Address from;

    private Address where;

    public OrderAddress() {
    }

    public OrderAddress(Address from, Address where) {
        this.from = from;
        this.where = where;
    }

    public Address getFrom() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public Address getWhere() {
        return where;
    }

    public void setWhere(Address where) {
        this.where = where;
    }

    /**
     * Resets both addresses, after which isValid returns false.
     */
    public void clear() {
        where = null;
        from = null;
    }

    /**
     * Only the pickup address is required; the destination may be null.
     */
    public final boolean isValid() {
        return from != null;
    }
}
