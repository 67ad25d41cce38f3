/*
 * Holds shared constants for requests and broadcasts: a developer key, language and protocol
 * values, the request timeout and the ping and group-data intervals in milliseconds, and the
 * action strings for order-status and data-update broadcasts.
 */
package taxi.gps.client.core;

public class TaxiConstants {


    public static final String DEVELOPER_KEY = "123";

    public static final long LANGUAGE = 0;

    public static final long PROTOCOL_VERSION = 1;

    public static final int REQUEST_TIMEOUT = 60000;

    public static final String BROADCAST_ORDER_STATUS_UPDATED = "orderstatus.updated";
    public static final String BROADCAST_DATA_UPDATED = "data.updated";

    public static final long PING_TIMEOUT = 15000;

    public static final long UPDATE_GROUP_DATA_TIMEOUT = 120000;

    private TaxiConstants() {
    }
}
