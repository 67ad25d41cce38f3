/*
 * Base for an osmdroid map screen. It draws the user, the destination and driver cars as icon
 * markers plus two route lines on a TouchableMapView, and forwards taps, touches and moves to
 * subclass hooks and an optional listener. Markers are rebuilt in full each time: displayMarkers
 * clears the staging list, re-collects every marker into it, hands it to the icon overlay and
 * invalidates the view. setProfiles, setOrderStatus and setOrder each trigger that rebuild.
 * initDefaults creates the icon overlay, so it must run before any rebuild, and setPolylineContext
 * must run before setRoutings supplies a route.
 */
package taxi.gps.client.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.Address;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.OrderAddress;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.data.Segment;
import taxi.gps.client.core.enums.DriverStatus;
import taxi.gps.client.core.enums.MarkerType;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.exception.NoInternetConnection;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.MapUtil;
import taxi.gps.client.core.widget.TouchableMapView;

public abstract class AbstractMapViewDisplayer implements
        ItemizedIconOverlay.OnItemGestureListener<OverlayItem>, MapEventsReceiver, MapListener,
        TouchableMapView.OnMapTouchListener {

    /**
     * Arrays.asList gives a fixed-size list; add or remove on it throws
     * UnsupportedOperationException.
     */
    protected static final List<OrderStatus> sDoNotKeepOrder = Arrays.asList(OrderStatus.CANCELED,
        OrderStatus.UNKNOWN, OrderStatus.REJECTED);

    private ItemizedIconOverlay<OverlayItem> mOverlay;

    /**
     * Staging list filled by addMarker and addCarsToOverlay during a rebuild; getOverlays returns
     * this same list, not a copy.
     */
    private ArrayList<OverlayItem> mOverlayItems = new ArrayList<OverlayItem>();

    /**
     * Green line for the first routing and red line for the second; each becomes null once
     * setRoutings is given null for it.
     */
    private Polyline mPathOverlay;

    private Polyline mPathToOverlay;

    private final TouchableMapView mMapView;

    private GeoPoint mUserPosition;

    protected OrderAddress mOrderAddress;

    private Order mOrder;

    private List<Profile> mCars = new ArrayList<Profile>();

    private OrderStatus mOrderStatus = OrderStatus.UNKNOWN;

    private OnUserMoveMapListener mUserMoveMapListener;

    /**
     * Set on the first map touch; nothing here sets it back to false.
     */
    private boolean isMapTouched;

    public AbstractMapViewDisplayer(final TouchableMapView mapView) {
        mMapView = mapView;
    }

    /**
     * Creates both route lines when either is missing; the guard keeps repeated calls from stacking
     * duplicate overlays, and a line still on the map is replaced. Width 10 is in pixels.
     */
    public void setPolylineContext(final Context context) {
        if ((mPathOverlay == null || mPathToOverlay == null) && mMapView != null) {
            mMapView.getOverlays().remove(mPathOverlay);
            mMapView.getOverlays().remove(mPathToOverlay);
            Polyline p = new Polyline(context);
            p.setColor(Color.GREEN);
            p.setWidth(10);
            mPathOverlay = p;
            Polyline pTo = new Polyline(context);
            pTo.setColor(Color.RED);
            pTo.setWidth(10);
            mPathToOverlay = pTo;
            mMapView.getOverlays().add(p);
            mMapView.getOverlays().add(pTo);
        }
    }

    /**
     * Each routing is turned into one GeoPoint per segment, so a routing of three segments draws a
     * three-point line. A null routing removes its line and nulls the field. A later non-null
     * routing then needs setPolylineContext first, or setPoints is called on null.
     */
    public final void setRoutings(final Routing p, final Routing pTo) {
        if (p != null) {
            List<GeoPoint> myTrack = new ArrayList<GeoPoint>();
            for (Segment s : p.getSegments()) {
                GeoPoint g = new GeoPoint(s.getLatitude(), s.getLongitude());
                myTrack.add(g);
            }
            mPathOverlay.setPoints(myTrack);
        } else {
            mMapView.getOverlays().remove(mPathOverlay);
            mPathOverlay = null;
        }
        if (pTo != null) {
            List<GeoPoint> myTrack = new ArrayList<GeoPoint>();
            for (Segment s : pTo.getSegments()) {
                GeoPoint g = new GeoPoint(s.getLatitude(), s.getLongitude());
                myTrack.add(g);
            }
            mPathToOverlay.setPoints(myTrack);
        } else {
            mMapView.getOverlays().remove(mPathToOverlay);
            mPathToOverlay = null;
        }
        mMapView.invalidate();
    }

    public final MapView getMapView() {
        return mMapView;
    }

    public final boolean isMapTouched() {
        return isMapTouched;

    }

    @Override
    public void onMapTouch() {
        isMapTouched = true;
    }

    @Override
    public void onMapMove() {
        if (mUserMoveMapListener != null) {
            mUserMoveMapListener.onUserMoveMap();
        }
    }

    @Override
    public final boolean onItemSingleTapUp(final int index, final OverlayItem item) {
        onUserTapOnItem(index, item);
        return true;
    }

    @Override
    public final boolean onItemLongPress(final int index, final OverlayItem item) {
        return false;
    }

    /**
     * If the subclass reports no connection, an alert is shown when the map's context is a
     * BaseFragmentActivity, and false leaves the tap unconsumed.
     */
    @Override
    public final boolean singleTapConfirmedHelper(final GeoPoint p) {
        try {
            onUserClickOnMap(p);
            refresh();
            return true;
        } catch (NoInternetConnection e) {
            if (mMapView.getContext() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mMapView.getContext())
                    .showAlertDialog(taxi.gps.client.core.data.Error.NO_INTERNET);
            }
            return false;
        }
    }

    @Override
    public final boolean longPressHelper(final GeoPoint p) {
        return false;
    }

    /**
     * Only stores the point; the "you" marker moves at the next displayMarkers.
     */
    public final void setUserPosition(Position position) {
        setUserPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
    }
    
    public final void setUserPosition(final GeoPoint geoPoint){
        mUserPosition = geoPoint;
    }

    public final void centerTo(final Position position) {
        if (position != null) {
            centerTo(position.getLatitude(), position.getLongitude());
        }
    }

    public final void centerTo(final double lat, final double lon) {
        centerTo(new GeoPoint(lat, lon));
    }

    public final void centerTo(final GeoPoint point) {
        mMapView.getController().animateTo(point);
    }

    public final void centerUserOnMap() {
        if (mUserPosition != null) {
            centerUserOnMap(mUserPosition);
        }
    }

    public void centerUserOnMap(final Address address) {
        if (address != null && address.getPosition() != null) {
            centerUserOnMap(new GeoPoint(address.getPosition().getLatitude(), address
                .getPosition().getLongitude()));
        }
    }

    /**
     * setCenter jumps straight to the point before animateTo, so the view is already in place if
     * the animation does not run.
     */
    private void centerUserOnMap(final GeoPoint point) {
        mMapView.getController().setCenter(point);
        mMapView.getController().animateTo(point);
    }

    public final void setOrderAddress(OrderAddress orderAddress) {
        mOrderAddress = orderAddress;
    }

    /**
     * Copies into the internal list, so later changes to the caller's list do not affect the map;
     * null or empty clears all cars.
     */
    public void setProfiles(List<Profile> cars) {
        mCars.clear();
        if (!CollectionUtil.isEmpty(cars)) {
            mCars.addAll(cars);
        }
        displayMarkers();
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.mOrderStatus = orderStatus;
        displayMarkers();
    }

    public final OrderStatus getOrderStatus() {
        return this.mOrderStatus;
    }

    /**
     * A non-null order needs mOrderAddress already set, since its from/to are copied into it
     * before redrawing.
     */
    public void setOrder(Order order) {
        this.mOrder = order;
        if (mOrder != null) {
            mOrderAddress.setFrom(this.mOrder.getFrom());
            mOrderAddress.setWhere(this.mOrder.getTo());
        }
        displayMarkers();
    }

    public final Order getOrder() {
        return this.mOrder;
    }

    public final void refresh() {
        mMapView.invalidate();
    }

    public GeoPoint getUserPosition() {
        return mUserPosition;
    }

    public final List<OverlayItem> getOverlays() {
        return mOverlayItems;
    }

    public void setOnUserMoveMapListener(OnUserMoveMapListener listener) {
        mUserMoveMapListener = listener;
    }

    /**
     * Needs a non-null map view. The events overlay is inserted at index 0, below the marker
     * overlay added afterwards, so marker taps are offered to the icon overlay first.
     */
    protected final void initDefaults() {
        if (mMapView == null) {
            throw new IllegalStateException("Passed 'MapView' cannot be null!");
        }

        MapUtil.buildMapView(mMapView);
        mMapView.setClickable(true);
        mMapView.setMultiTouchControls(true);
        final DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(
            mMapView.getContext());
        setZoom(14);

        mMapView.getOverlays().add(0,
            new MapEventsOverlay(mMapView.getContext(), this));

        // The overlay keeps a list of its own; displayMarkers hands it what addMarker collects.
        mOverlay = new ItemizedIconOverlay<OverlayItem>(new ArrayList<OverlayItem>(), this, mResourceProxy);
        mMapView.getOverlays().add(mOverlay);

        mMapView.setMapListener(this);
        mMapView.setOnMapTouchListener(this);
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        return false;
    }

    /**
     * Build order is user, destination, cars when the status allows them, then subclass extras.
     * Both lists are cleared first so repeated calls do not duplicate markers.
     */
    public final void displayMarkers() {
        cleanOverlay();
        addUserMarker();
        if (mOrderAddress != null) {
            addAddressMarker(mOrderAddress.getWhere(), MarkerType.WHERE);
        }
        displayCars();
        displayMarkersWhenOrderIsActivie();
        mOverlay.addItems(mOverlayItems);
        refresh();
    }

    private void addOrderTypeMarkers() {
    }
    
    protected abstract void displayMarkersWhenOrderIsActivie();

    protected void addMarker(double latitude, double longitude,
            Drawable drawable, String title, String description) {
        final OverlayItem item = new OverlayItem(title, description, new GeoPoint(latitude,
            longitude));
        item.setMarker(drawable);
        mOverlayItems.add(item);
    }

    protected void addMarker(OverlayItem item) {
        mOverlayItems.add(item);
    }

    /**
     * Keeps the driver Profile with its marker so a tap handler can recover which driver was
     * tapped.
     */
    public static class ProfileOverlayItem extends OverlayItem {

        private final Profile profile;

        public ProfileOverlayItem(Profile profile, String title, String description,
                GeoPoint geoPoint) {
            super(title, description, geoPoint);
            this.profile = profile;
        }

        public Profile getProfile() {
            return profile;
        }

    }

    /**
     * Cars without a position are skipped. Only BUSY gets the busy icon; any other status,
     * including one findByStatus does not recognize, gets the free icon.
     */
    protected void addCarsToOverlay() {
        if (!CollectionUtil.isEmpty(mCars)) {
            for (Profile car : this.mCars) {
                if (car.getPosition() != null) {
                    ProfileOverlayItem itemCar = new ProfileOverlayItem(car, car.getFormattedName(),
                        MarkerType.DRIVER.getTag(), new GeoPoint(car.getPosition().getLatitude(), car
                            .getPosition().getLongitude()));
                    DriverStatus driverStatus = DriverStatus.findByStatus(car.getStatus());
                    if (driverStatus == DriverStatus.BUSY) {
                        itemCar.setMarker(defineBusyMarker());
                    } else {
                        itemCar.setMarker(defineFreeMarker());
                    }
                    mOverlayItems.add(itemCar);
                }
            }
        }
    }
    
    /**
     * Goes through the application's resources, so it depends on AbstractApplication.onCreate
     * having run.
     */
    protected final Drawable getDrawable(int res){
        return AbstractApplication.getRes().getDrawable(res);
    }

    /**
     * Only FROM and WHERE produce a marker; other types and addresses without a position are
     * ignored.
     */
    protected void addAddressMarker(Address address, MarkerType markerType) {
        if (address != null && address.getPosition() != null) {
            Position position = address.getPosition();
            if (markerType == MarkerType.FROM) {
                addMarker(position.getLatitude(), position.getLongitude(),
                    getDrawable(R.drawable.start), address.getDescription(),
                    markerType.getTag());
            } else if (markerType == MarkerType.WHERE) {
                addMarker(position.getLatitude(), position.getLongitude(),
                    getDrawable(R.drawable.finish), address.getDescription(),
                    markerType.getTag());
            }
        }
    }

    private void cleanOverlay() {
        mOverlayItems.clear();
        mOverlay.removeAllItems();
    }

    private void addUserMarker() {
        if (mUserPosition != null) {
            addMarker(mUserPosition.getLatitude(), mUserPosition.getLongitude(),
                defineMeMarker(),
                mMapView.getResources().getString(R.string.you), MarkerType.YOU.getTag());
        }
    }

    private void displayCars() {
        // Cars appear only while the current status is in the subclass list; if that list contains
        // UNKNOWN, cars show before any order exists.
        if (getStatusesToShowCars().contains(getOrderStatus())) {
            addCarsToOverlay();
        }
    }

    public final void setZoom(final int zoom) {
        mMapView.getController().setZoom(zoom);
    }

    private void setZoom() {
        setZoom(MapUtil.calculateZoomLevel(
            DeviceUtil.getWidth(mMapView.getContext()),
            400, mMapView.getResources()
                .getDisplayMetrics().density));
    }

    public abstract List<OrderStatus> getStatusesToShowCars();

    public abstract void initialize();

    protected abstract void onUserTapOnItem(final int index, final OverlayItem item);

    /**
     * A NoInternetConnection thrown here is turned into an alert by singleTapConfirmedHelper.
     */
    protected abstract void onUserClickOnMap(final GeoPoint point) throws NoInternetConnection;

    protected abstract Drawable defineFreeMarker();

    protected abstract Drawable defineBusyMarker();

    protected abstract Drawable defineMeMarker();
    
    /**
     * Called from onMapMove each time the touchable map reports a user move.
     */
    public interface OnUserMoveMapListener {

        public void onUserMoveMap();
    }

}
