package taxi.gps.client.core.util;

import android.net.TrafficStats;

/**
 * Sent and received byte counters read from {@link TrafficStats} when created.
 */
class TrafficRecord {

    final long tx;
    final long rx;
    final String tag;

    /**
     * Totals of the whole device.
     */
    TrafficRecord() {
        tx = TrafficStats.getTotalTxBytes();
        rx = TrafficStats.getTotalRxBytes();
        tag = null;
    }

    /**
     * Counters of one application, by its uid.
     */
    TrafficRecord(int uid, String packageName) {
        tx = TrafficStats.getUidTxBytes(uid);
        rx = TrafficStats.getUidRxBytes(uid);
        tag = packageName;
    }
}
