/*
 * Configures the core map displayer for the driver app. It supplies the busy, free and
 * own-position marker drawables, and when an order exists in one of the listed statuses it adds a
 * pickup marker and, if present, a destination marker. Map clicks and item taps are ignored, and
 * getStatusesToShowCars hands the base class a fixed list of UNKNOWN, CANCELED and REJECTED.
 */
package com.veldazo.driver;

import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.enums.MarkerType;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.widget.TouchableMapView;

public class DriverMapViewDisplayer extends AbstractMapViewDisplayer {

    /**
     * Only agreed, arrived, in-progress and completed orders get their addresses drawn; other
     * statuses, such as RESERVED, add no order markers here.
     */
    private final static List<OrderStatus> STATUSES_TO_SHOW_ORDER = Arrays.asList(OrderStatus.AGREE, OrderStatus.ARRIVED, OrderStatus.COMPLETED, OrderStatus.IN_PROGRESS);
    private final static List<OrderStatus> STATUSES_TO_SHOW_CARS = Arrays.asList(OrderStatus.UNKNOWN, OrderStatus.CANCELED, OrderStatus.REJECTED);

    public DriverMapViewDisplayer(TouchableMapView map) {
        super(map);
    }

    @Override
    protected Drawable defineBusyMarker() {
        return getDrawable(R.drawable.marker_busy);
    }

    @Override
    protected Drawable defineFreeMarker() {
        return getDrawable(R.drawable.marker_free);
    }

    @Override
    protected Drawable defineMeMarker() {
        return getDrawable(R.drawable.marker_driver);
    }

    @Override
    public void initialize() {
        // Only the base defaults are applied; nothing driver-specific is set up.
        super.initDefaults();
    }

    /**
     * Left empty, so the driver map does not react to map clicks or marker taps.
     */
    @Override
    protected void onUserClickOnMap(GeoPoint point) {

    }

    @Override
    protected void onUserTapOnItem(int index, OverlayItem item) {

    }

    @Override
    protected void displayMarkersWhenOrderIsActivie() {
        // Both checks must pass: an order exists and its status is listed. The pickup is expected
        // to have a position, while a null destination just skips the finish marker.
        if (getOrder() != null) {
            if (STATUSES_TO_SHOW_ORDER.contains(getOrderStatus())) {
                Address from = getOrder().getFrom();
                addMarker(from.getPosition().getLatitude(), from.getPosition().getLongitude(), getDrawable(R.drawable.marker_client), from.getDescription(), MarkerType.FROM.getTag());

                Address to = getOrder().getTo();
                if (to != null) {
                    addMarker(to.getPosition().getLatitude(), to.getPosition().getLongitude(), getDrawable(R.drawable.finish), to.getDescription(), MarkerType.WHERE.getTag());
                }
            }
        }
    }


    @Override
    public List<OrderStatus> getStatusesToShowCars() {
        return STATUSES_TO_SHOW_CARS;
    }
}
