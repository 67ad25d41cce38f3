/*
 * Maps integer ids to one flat set of types covering vehicle classes, content kinds, order states,
 * driver states and user roles. findById scans the constants in order and returns UNKNOWN for any
 * id that is not listed, for example 27 or -1.
 */
package taxi.gps.client.core;

public enum ServiceType {

    PASSENGER(0),
    MINIVEN(1),
    WAGO(2),
    MINIBUS(3),
    BUSINESS_CLASS(4),
    ELECTRIC(5),

    URL(6),
    IMAGE(7),
    DATA(8),

    SUBMITTED(9),
    ARRIVED(10),
    IN_PROGRESS(11),
    CANCELED(12),
    COMPLETED(13),
    RIP(14),
    RESERVED(15),


    REJECTED(16),
    AGREE(17),
    FREE(18),
    BUSY(19),
    ORDER(20),
    CITY(21),
    OUTCITY(22),
    WAIT(23),

    CUSTOMER(24),
    TAXIST(25),

    // Default unknown type
    UNKNOWN(26);


    private final int id;

    private ServiceType(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    /**
     * Linear search; the ids here are all distinct, so the first match is the only one.
     */
    public static ServiceType findById(int id) {
        for (ServiceType type : values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        return UNKNOWN;
    }

}
