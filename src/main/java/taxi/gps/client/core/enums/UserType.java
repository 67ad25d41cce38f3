/*
 * Account roles keyed by id 24 for customers and 25 for taxi drivers.
 */
package taxi.gps.client.core.enums;

public enum  UserType {
    CUSTOMER(24),

    TAXIST(25),

    UNKNOWN(-1);

    private final int id;

    public int getId() {
        return id;
    }

    UserType(int id) {
        this.id = id;
    }

    /**
     * Any other id, such as 0, yields UNKNOWN rather than null.
     */
    public static UserType findById(int id) {
        for (UserType t : UserType.values()) {
            if (t.getId() == id) {
                return t;
            }
        }

        return UNKNOWN;
    }
}
