/*
 * Car categories keyed by an integer id, with findById mapping an id back to its constant.
 */
package taxi.gps.client.core.enums;

public enum  CarType {
    PASSENGER(0),
    MINIVEN(1),
    WAGON(2),
    MINIBUS(3),
    BUSINESS_CLASS(4),
    ELECTRIC(5),

    UNKNOWN(-1);

    private final int id;

    public int getId() {
        return id;
    }

    CarType(int id) {
        this.id = id;
    }

    /**
     * Scans values() in declaration order; any id without a match, such as 6, yields UNKNOWN
     * rather than null.
     */
    public static CarType findById(int id) {
        for (CarType t : CarType.values()) {
            if (t.getId() == id) {
                return t;
            }
        }

        return CarType.UNKNOWN;
    }
}
