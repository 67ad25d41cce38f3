/*
 * An osmdroid MapView that can ignore touches entirely, reports touch and drag gestures to a
 * listener, and stops a scrolling parent from taking over its gestures. On ACTION_DOWN the start
 * point is stored. Each ACTION_MOVE calls onMapTouch, and also calls onMapMove once the pointer is
 * at least a threshold away from the start point on either axis. From down until up,
 * onInterceptTouchEvent disallows interception on an explicit parent if one was set, otherwise on
 * the real parent. The bMoved flag is only stored and read through its accessors.
 */
package taxi.gps.client.core.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

import taxi.gps.client.core.R;

/**
 * MapView with event handler on moving map.
 */
public class TouchableMapView extends MapView {

    /**
     * Public as well as settable through setTouchable. When it is false, dispatchTouchEvent
     * rejects every event.
     */
    public boolean      isTouchable = true;

    public boolean bMoved = false;

    /**
     * The 40 only holds until init replaces it with a dimension resource, which every constructor
     * does.
     */
    private int mDiffToRecognuzeMovement = 40;

    /**
     * When null, the view's actual parent receives the interception requests.
     */
    private ViewParent mViewParent;


    /* move area */
    private float mX;
    /**
     * mX and mY are only updated while a listener is set, so attaching a listener mid-gesture
     * compares against stale coordinates.
     */
    private float mY;

    private OnMapTouchListener mMapTouchListener;


    /*===========================================================
    => Constructor, init, etc...
    ===========================================================*/



    public TouchableMapView(Context context, int tileSizePixels) {
        super(context, tileSizePixels);
        init();
    }

    public TouchableMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy) {
        super(context, tileSizePixels, resourceProxy);
        init();
    }

    public TouchableMapView(Context context, int tileSizePixels,
                            ResourceProxy resourceProxy, MapTileProviderBase aTileProvider) {
        super(context, tileSizePixels, resourceProxy, aTileProvider);
        init();
    }

    public TouchableMapView(Context context, int tileSizePixels,
                            ResourceProxy resourceProxy, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler) {
        super(context, tileSizePixels, resourceProxy, aTileProvider, tileRequestCompleteHandler);
        init();
    }

    public TouchableMapView(Context context, int tileSizePixels,
                            ResourceProxy resourceProxy, MapTileProviderBase tileProvider,
                            Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(context, tileSizePixels, resourceProxy, tileProvider,
                tileRequestCompleteHandler, attrs);
        init();
    }

    public TouchableMapView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    private void init() {
        // Pixel size, so the threshold matches the event coordinates, which are also in pixels.
        mDiffToRecognuzeMovement = getResources().getDimensionPixelSize(R.dimen.diff_to_recognize_movement);
    }


    /*===========================================================
    => Methods
    ===========================================================*/



    /**
     * Enable\disable touch current view.
     *
     * @param isTouchable state if is touchable current view.
     */
    public final void setTouchable(boolean isTouchable) {
        this.isTouchable = isTouchable;
    }

    /**
     * Check is view touchable.
     *
     * @return state if is touchable current view.
     */
    public final boolean isTouchable() {
        return isTouchable;
    }

    public boolean IsMoved() {
        return bMoved;
    }

    public void SetMoved(boolean p_moved) {
        bMoved = p_moved;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTouchable) {
            if (mMapTouchListener != null) {
                // Raw action comparison, so secondary-pointer events do not reset the start point.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    mX = ev.getX();
                    mY = ev.getY();
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    mMapTouchListener.onMapTouch();
                    // Example: threshold 40, down at (100,100), move to (130,145). dx 30 stays
                    // below the threshold but dy 45 reaches it, so onMapMove fires, and it fires
                    // again on every further move that stays that far away.
                    if (Math.abs(mX - ev.getX()) >= mDiffToRecognuzeMovement || Math.abs(mY - ev.getY()) >= mDiffToRecognuzeMovement) {
                        mMapTouchListener.onMapMove();
                    }
                }
            }
            // The map still pans and zooms whether or not a listener is set.
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning false without calling super means the map neither reacts nor takes the
            // gesture.
            return false;
        }
    }



    /*===========================================================
    => Methods
    ===========================================================*/



    public void setOnMapTouchListener(TouchableMapView.OnMapTouchListener touchListener) {
        mMapTouchListener = touchListener;
    }


    /**
     * Passing null switches back to the view's real parent.
     */
    public void setViewParent(@Nullable ViewParent viewParent) {
        this.mViewParent = viewParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down blocks and up releases interception, so a parent scroll view cannot steal a pan in
        // between.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disallow parent to intercept touch events while the map is touched
                if (mViewParent == null) {
                    // Uses the attached parent, so this path expects the view to be in a
                    // hierarchy.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Allow parent to intercept touch events again
                if (mViewParent == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The interception decision itself is left to MapView.
        return super.onInterceptTouchEvent(event);
    }

    /* =============================================
     * Interfaces
     * =============================================
     */

    public static interface OnMapTouchListener {

        /**
         * Called on every move event while touchable, before any threshold check.
         */
        void onMapTouch();

        /**
         * Called for each move event at or beyond the threshold from the down point.
         */
        void onMapMove();
    }

}
