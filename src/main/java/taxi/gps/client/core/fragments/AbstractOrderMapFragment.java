/*
 * Shows an osmdroid map with up to three markers (from, to and driver), read as serialized
 * MarkerInfo values from the fragment arguments. onCreateView builds the map view and notifies the
 * host activity. onViewCreated then turns off interaction, attaches one icon overlay, and fills it
 * in a fixed order: read arguments, stage items, push them to the overlay, schedule centering,
 * zoom. Subclasses choose the marker to center on and how to zoom. They can rebuild markers with
 * cleanOverlay and addAddressMarker.
 */
package taxi.gps.client.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.util.MapUtil;
import taxi.gps.client.core.widget.TouchableMapView;

/**
 * The fragment is also the gesture listener of its own overlay.
 */
public abstract class AbstractOrderMapFragment extends BaseFragment implements ItemizedIconOverlay.OnItemGestureListener {
    private ItemizedIconOverlay<OverlayItem> mOverlay;
    /**
     * Staging list: addAddressMarker only appends here, and items reach the map only when
     * addOverlayItems hands the list to mOverlay.
     */
    private ArrayList<OverlayItem> mOverlayItems = new ArrayList<>();
    private MarkerInfo mFromMarkerInfo;
    private MarkerInfo mToMarkerInfo;
    private MarkerInfo mDriverMarkerInfo;
    private TouchableMapView mMapView;
    private OnFragmentsInstantiateListener mFragmentInstantitateListenet;


    public static final String ARG_FROM_MARKER_INFO = "AbstractOrderMapFragment.ARG_FROM_MARKER_INFO";
    public static final String ARG_TO_MARKER_INFO = "AbstractOrderMapFragment.ARG_TO_MARKER_INFO";
    public static final String ARG_DRIVER_MARKER_INFO = "AbstractOrderMapFragment.ARG_DRIVER_MARKER_INFO";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentsInstantiateListener) {
            mFragmentInstantitateListenet = (OnFragmentsInstantiateListener) activity;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is created in code, not inflated, so the fragment has no layout file and
        // getMapView stays null until this runs.
        mMapView = new TouchableMapView(getActivity(), 1024);
        MapUtil.buildMapView(mMapView);
        mMapView.setClickable(true);
        mMapView.setMultiTouchControls(true);
        mMapView.setClickable(true);
        mMapView.setMultiTouchControls(true);
        // The host is told only after mMapView exists, so a callback that calls setParentView can
        // reach the view.
        if (mFragmentInstantitateListenet != null) {
            mFragmentInstantitateListenet.onFragmentsInstantiated();
        }
        return mMapView;
    }

    private void readArguments() {
        // With no or empty arguments the three marker fields stay null, so displayMarkers stages
        // nothing and centerTo gets whatever the subclass returns.
        if (getArguments() != null && !getArguments().isEmpty()) {
            mFromMarkerInfo = (MarkerInfo) getArguments().getSerializable(ARG_FROM_MARKER_INFO);
            mToMarkerInfo = (MarkerInfo) getArguments().getSerializable(ARG_TO_MARKER_INFO);
            mDriverMarkerInfo = (MarkerInfo) getArguments().getSerializable(ARG_DRIVER_MARKER_INFO);
        }
    }

    /**
     * This has an effect only between onCreateView and onDestroy; any other call is ignored,
     * because mMapView is null then.
     */
    public final void setParentView(ViewParent viewParent) {
        if (mMapView != null) {
            mMapView.setViewParent(viewParent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
        // These run after onCreateView's setClickable(true), so the map ends up disabled and not
        // clickable.
        mMapView.setEnabled(false);
        mMapView.setClickable(false);
        // The overlay starts empty and reports gestures to this fragment, whose callbacks return
        // false.
        mOverlay = new ItemizedIconOverlay<>(new ArrayList<OverlayItem>(), this, mResourceProxy);
        mMapView.getOverlays().add(mOverlay);

        // The order matters. The arguments must be read before displayMarkers looks at the fields,
        // and the items must be staged before addOverlayItems copies them.
        readArguments();
        displayMarkers();
        addOverlayItems();
        centerTo(getMarkerToCenter());
        zoomTo();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            // Pending centerTo runnables check this field and return once it is null.
            mMapView = null;
        }
    }

    protected final MapView  getMapView() {
        return mMapView;
    }

    protected final MarkerInfo getFromMarkerInfo() {
        return mFromMarkerInfo;
    }

    protected final MarkerInfo getToMarkerInfo() {
        return mToMarkerInfo;
    }

    protected final MarkerInfo getDriverMarkerInfo() {
        return mDriverMarkerInfo;
    }

    /**
     * Clears both the staging list and the items already on the overlay.
     */
    protected final void cleanOverlay() {
        mOverlayItems.clear();
        mOverlay.removeAllItems();
    }

    /**
     * The description becomes the item title and tag its snippet. getIcon must be a valid drawable
     * id, or getDrawable throws Resources.NotFoundException.
     */
    protected final void addAddressMarker(MarkerInfo markerInfo, String tag) {
        if (markerInfo != null) {
            GeoPoint point = new GeoPoint(markerInfo.getLat(), markerInfo.getLng());
            OverlayItem item = new OverlayItem(markerInfo.getDescription(), tag, point);
            item.setMarker(getResources().getDrawable(markerInfo.getIcon()));
            mOverlayItems.add(item);
        }
    }

    /**
     * getResources in addAddressMarker needs an attached fragment, hence the getActivity guard.
     * Markers are staged in the order from, to, driver.
     */
    private void displayMarkers() {
        if (getActivity() != null) {
            cleanOverlay();
            if (mFromMarkerInfo != null) {
                addAddressMarker(mFromMarkerInfo, mFromMarkerInfo.getDescription());
            }
            if (mToMarkerInfo != null) {
                addAddressMarker(mToMarkerInfo, mToMarkerInfo.getDescription());
            }
            if (mDriverMarkerInfo != null) {
                addAddressMarker(mDriverMarkerInfo, mDriverMarkerInfo.getDescription());
            }
        }
    }

    @Override
    public final boolean onItemSingleTapUp(int index, Object item) {
        // Returning false leaves the tap unhandled, so the map can still receive it.
        return false;
    }

    @Override
    public final boolean onItemLongPress(int index, Object item) {
        return false;
    }

    /**
     * The move runs 500 ms later on the looper of the calling thread. mMapView is read when the
     * runnable runs, not when it is posted, and is null by then if the fragment was destroyed.
     */
    protected final void centerTo(final MarkerInfo markerInfo) {
        if (markerInfo != null) {
            // The Handler binds to the looper of the calling thread, so that thread must have one;
            // onViewCreated runs on the main thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMapView == null) {
                        return;
                    }
                    GeoPoint point = new GeoPoint(markerInfo.getLat(), markerInfo.getLng());
                    mMapView.getController().setCenter(point);
                    mMapView.getController().animateTo(point);
                    mMapView.invalidate();
                }
            }, 500);
        }
    }

    private final void addOverlayItems() {
        mOverlay.addItems(mOverlayItems);
    }

    protected final Position convertToPosition(MarkerInfo markerInfo) {
        // Null in gives null out, so callers can pass a missing marker straight through.
        return markerInfo == null ? null : new Position(markerInfo.getLat(), markerInfo.getLng());
    }

    /**
     * Called once per onViewCreated; returning null skips centering.
     */
    protected abstract MarkerInfo getMarkerToCenter();

    /**
     * Runs right after centerTo returns, so the zoom takes effect about 500 ms before the delayed
     * center move.
     */
    protected abstract void zoomTo();

    /**
     * An immutable value object, Serializable so it can be stored in the argument Bundle under the
     * ARG_ keys.
     */
    public static class MarkerInfo implements Serializable{

        private final double lat;
        private final double lng;

        private final String description;
        @DrawableRes
        private final int icon;

        /**
         * position must be non-null, since it is read at once.
         */
        public MarkerInfo(Position position, String description, @DrawableRes int icon) {
            this(position.getLatitude(), position.getLongitude(), description, icon);
        }

        public MarkerInfo(double lat, double lng, String description, @DrawableRes int icon) {
            this.lat = lat;
            this.lng = lng;
            this.description = description;
            this.icon = icon;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getDescription() {
            return description;
        }

        public int getIcon() {
            return icon;
        }
    }
}
