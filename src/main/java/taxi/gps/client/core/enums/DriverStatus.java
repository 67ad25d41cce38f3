/*
 * Driver availability states keyed by integer id, with findByStatus mapping an id back to its
 * state.
 */
package taxi.gps.client.core.enums;

public enum DriverStatus {

    FREE(18),

    BUSY(19),

    UNKNOWN(-1),
    
    OFFLINE(30);

    private final int id;

    public int getId() {
        return id;
    }

    DriverStatus(int id) {
        this.id = id;
    }

    /**
     * An id of 30 returns OFFLINE; an unmatched id such as 20 returns UNKNOWN.
     */
    public static DriverStatus findByStatus(int id) {
        for (DriverStatus s : DriverStatus.values()) {
            if (s.getId() == id) {
                return s;
            }
        }

        return DriverStatus.UNKNOWN;
    }
}
