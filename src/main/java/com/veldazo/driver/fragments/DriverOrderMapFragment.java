/*
 * Order map for the driver. It centres on the driver's marker and chooses a zoom that fits the
 * driver together with the pickup point and, when there is one, the destination.
 */
package com.veldazo.driver.fragments;

import taxi.gps.client.core.fragments.AbstractOrderMapFragment;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.MapUtil;

public class DriverOrderMapFragment extends AbstractOrderMapFragment {

    @Override
    protected MarkerInfo getMarkerToCenter() {
        return getDriverMarkerInfo();
    }

    @Override
    protected void zoomTo() {
        final float density = getResources().getDisplayMetrics().density;
        int zoomDriverFrom = MapUtil.calculateZoomLevel(convertToPosition(getDriverMarkerInfo()),
                convertToPosition(getFromMarkerInfo()), DeviceUtil.getWidth(getActivity()), density);
        int zoomDriverTo = MapUtil.calculateZoomLevel(convertToPosition(getDriverMarkerInfo()),
                convertToPosition(getToMarkerInfo()), DeviceUtil.getWidth(getActivity()), density);
        //if there is no destination address
        if (zoomDriverTo == -1) {
            getMapView().getController().setZoom(zoomDriverFrom);
        } else {
            final int minLevel = Math.min(zoomDriverFrom, zoomDriverTo);
            getMapView().getController().setZoom(minLevel);
        }
    }
}
