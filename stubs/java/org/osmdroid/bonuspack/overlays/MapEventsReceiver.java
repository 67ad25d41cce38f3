/*
 * Stand-in for OSMBonusPack's MapEventsReceiver (org.osmdroid.bonuspack.overlays): OSMBonusPack is
 * not served by any reachable registry at the version the code calls (5.x for osmdroid 4.x).
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

/**
 * Receives the taps that MapEventsOverlay turns into map positions.
 */
public interface MapEventsReceiver {

    boolean singleTapConfirmedHelper(GeoPoint p);

    boolean longPressHelper(GeoPoint p);
}
