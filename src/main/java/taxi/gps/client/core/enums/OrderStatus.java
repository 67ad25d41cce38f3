/*
 * Order lifecycle states, each pairing a numeric status id with a string resource for display;
 * findById turns an id from elsewhere back into its state.
 */
package taxi.gps.client.core.enums;

import taxi.gps.client.core.R;

public enum  OrderStatus {
    SUBMITTED(9, R.string.order_status__submitted),
    ARRIVED(10, R.string.order_status__arrived),
    IN_PROGRESS(11, R.string.order_status__in_progress),
    CANCELED(12, R.string.order_status__canceled),
    COMPLETED(13, R.string.order_status__completed),
    RIP(14, R.string.order_status__rip),
    RESERVED(15, R.string.order_status__reserved),
    REJECTED(16, R.string.order_status__rejected),
    AGREE(17, R.string.order_status__agree),

    DRIVER_POSSIBLE_OFFLINE(32, R.string.order_status__driver_offline),
    CLIENT_POSSIBLE_OFFLINE(33, R.string.order_status__client_offline),

    /**
     * UNKNOWN has its own string resource, so getStringId gives displayable text even for
     * unrecognised ids.
     */
    UNKNOWN(-1, R.string.order_status__unknown)

    ;

    private final int id;
    private final int resId;

    public int getId() {
        return id;
    }

    public int getStringId() {
        return resId;
    }

    OrderStatus(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    /**
     * Never returns null: an id outside 9 to 17, 32 and 33, such as 20, maps to UNKNOWN.
     */
    public static OrderStatus findById(int id) {
        for (OrderStatus s : OrderStatus.values()) {
            if (s.getId() == id) {
                return s;
            }
        }

        return OrderStatus.UNKNOWN;
    }
}
