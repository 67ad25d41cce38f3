/*
 * Content kinds keyed by ids 6, 7 and 8; findById scans the constants and returns UNKNOWN, never
 * null, for any other id, for example 9.
 */
package taxi.gps.client.core.enums;

public enum DataType {
    URL(6),
    IMAGE(7),
    DATA(8),

    UNKNOWN(-1);

    private final int id;

    public int getId() {
        return id;
    }

    DataType(int id) {
        this.id = id;
    }

    public static DataType findById(int id) {
        for (DataType s : DataType.values()) {
            if (s.getId() == id) {
                return s;
            }
        }

        return DataType.UNKNOWN;
    }
}
