/*
 * Three driver activity states, with no ids or extra data.
 */
package taxi.gps.client.core.enums;

public enum DriverActivity {
    RESERVED, ARRIVED, COMPLETED
}
