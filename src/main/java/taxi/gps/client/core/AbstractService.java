/*
 * Runs a bound Android service that gets the device location from the GPS and network providers
 * and drives two repeating timers: one asks the listener to refresh profiles and one asks it to
 * re-check the current order. A bound client calls requestLocation, which registers providers, may
 * report a cached fix and arms a timeout. Fixes arrive in onLocationChanged, are filtered and
 * stored by AdvancedWorker, and are forwarded through notifyLocationReceived. All timers share one
 * Handler, so removeAllUpdates cancels them together. Subclasses set the timeout length, GPS-only
 * mode, driver behaviour and the order statuses that keep the status timer running.
 */
package taxi.gps.client.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.util.L;

public abstract class AbstractService extends Service implements LocationListener {

    /**
     * Delay in milliseconds between periodic find-profiles runs; the immediate path uses 50 ms
     * instead.
     */
    private static final int TIMEOUT_FIND_PROFILES = 15000;
    /**
     * Delay in milliseconds before each order-status check is posted again.
     */
    private static final int TIMEOUT_CHECK_CURRENT_ORDER = 10000;

    protected OnTaxiServiceListener mListener;
    private LocationManager mLocationManager;
    /**
     * Acts both as the location timeout runnable posted by registerLocationTimeout and as the
     * store of the latest fixes from each provider.
     */
    protected final AdvancedWorker mLocationTimerWorker = new AdvancedWorker();

    /**
     * Created on the thread that constructs the service, so every posted worker runs on that
     * thread's looper.
     */
    private final Handler mHandler = new Handler();

    private final FindProfilesWorker mFindProfilesWorker = new FindProfilesWorker();

    private final CheckOrderStatusWorker mCheckOrderStatusWorker = new CheckOrderStatusWorker();

    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Set by onBind and cleared by onUnbind; requestLocation does nothing while it is false, and
     * the profile worker skips its callback.
     */
    protected boolean isActivityBounded;
    /**
     * Limits extractLastCachedLocation to a single attempt per service instance; it is never
     * reset.
     */
    private boolean isLastLocationReceived;

    /**
     * While true, requestLocation may send a one-shot onLocationLoading; it is cleared once a
     * cached fix or a loading notice has been delivered.
     */
    protected boolean notifyUser = true;

    /**
     * Becomes true on the first delivered fix; it then blocks resetNotifyUser and stops
     * onLocationChanged from forwarding, until forceUserNotification clears it.
     */
    protected boolean wasFirstCoordinateReceived;

    public AbstractService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps handler callbacks and the location listener registration from outliving the
        // service.
        removeAllUpdates();
    }

    public final void removeAllUpdates() {
        removeFindProfilesUpdates();
        removeLocationUpdates();
        if (mHandler != null) {
            removeCheckOrderStatusUpdates();
            mHandler.removeCallbacks(mLocationTimerWorker);
        }
    }

    /**
     * Posts FindProfilesWorker after 50 ms when immediately is true, otherwise after
     * TIMEOUT_FIND_PROFILES. The worker posts itself again with the long delay, so one call starts
     * a repeating cycle, and calling this again without removing the first post adds a parallel
     * post.
     */
    public final void requestFindProfilesUpdates(boolean immediately) {
        if (immediately) {
            registerDelayedTask(mFindProfilesWorker, 50);
        } else {
            registerDelayedTask(mFindProfilesWorker, TIMEOUT_FIND_PROFILES);
        }
    }

    /**
     * Clearing wasFirstCoordinateReceived lets the next accepted fix be forwarded again and
     * restarts the profile lookup immediately.
     */
    public final void forceUserNotification() {
        notifyUser = true;
        wasFirstCoordinateReceived = false;
    }

    /**
     * Posts the check again only while the application's current status is in the subclass list;
     * once the status leaves that list, the cycle driven by CheckOrderStatusWorker stops on its
     * own.
     */
    public final void requestCheckOrderStatusUpdates() {
        List<OrderStatus> orderStatuses = getListOdersForCurentStatus();
        if (orderStatuses.contains(AbstractApplication.getApp().getOrderStatus())) {
            registerDelayedTask(mCheckOrderStatusWorker, TIMEOUT_CHECK_CURRENT_ORDER);
        }
    }

    /**
     * Tells the listener the timer is off even when no check was pending.
     */
    public final void removeCheckOrderStatusUpdates() {
        mHandler.removeCallbacks(mCheckOrderStatusWorker);
        if (mListener != null) {
            mListener.onCheckOrderStatusTimerDisabled();
        }
    }

    public final void removeFindProfilesUpdates() {
        mHandler.removeCallbacks(mFindProfilesWorker);
        if (mListener != null) {
            mListener.onFindProfileTimerDisabled();
        }
    }

    public final void requestFreshLocation() {
        requestLocation(false);
    }

    public final void requestLocation() {
        requestLocation(true);
    }

    /**
     * With useCache true, it also tries a cached fix and a one-time loading notice; with false, it
     * only registers providers and the timeout. Example: GPS off and network on with useOnlyGps
     * false registers network, may report a cached fix or a network loading notice, and arms the
     * timeout. With useOnlyGps true, the listener gets onUserMustEnableGps and no timeout is
     * armed.
     */
    private final void requestLocation(boolean useCache) {
        L.verbose("Counter. requestLocation");
        if (isActivityBounded) {
            boolean isGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Network counts only when it is enabled and GPS-only mode is off.
            boolean isNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !useOnlyGps();
            if (isGps) {
                requestLocationUpdates(LocationManager.GPS_PROVIDER);
            }
            if (!isGps && useOnlyGps()) {
                mListener.onUserMustEnableGps();
            } else {
                if (isNetwork) {
                    requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
                }

                if (useCache) {
                    boolean isCachedLocationExtracted = extractLastCachedLocation();
                    if (isCachedLocationExtracted) {
                        // A cached fix already gives the user a position, so the loading notice
                        // stays suppressed until resetNotifyUser or forceUserNotification sets the
                        // flag again.
                        notifyUser = false;
                    }

                    if (notifyUser && !isCachedLocationExtracted) {
                        if (mListener != null) {
                            if (isGps) {
                                notifyUser = false;
                                mListener.onLocationLoading(LocationManager.GPS_PROVIDER);
                            } else if (isNetwork) {
                                notifyUser = false;
                                mListener.onLocationLoading(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                    }
                }

                // The timeout is armed only when a provider was registered; when it fires,
                // AdvancedWorker forwards the stored fix or reports expiry.
                if (isGps || isNetwork) {
                    registerLocationTimeout();
                }

                if (!isGps && !isNetwork) {
                    if (mListener != null) {
                        mListener.onLocationSettingsDisabled();
                    }
                }
            }
        }

    }

    /**
     * Reports the newer of the last known GPS and network fixes, or whichever one exists, and GPS
     * wins a tie on time. Returns true only if a fix was reported. The guard flag is set before
     * the listener check, so with no listener the single attempt is used up and every later call
     * returns false.
     */
    private boolean extractLastCachedLocation() {
        boolean result = false;
        if (!isLastLocationReceived) {
            isLastLocationReceived = true;
            if (mListener != null) {
                Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (gpsLocation != null && networkLocation != null) {
                    long gpsTime = gpsLocation.getTime();
                    long networkTime = networkLocation.getTime();
                    if (gpsTime >= networkTime) {
                        mListener.onCachedLocationReceived(gpsLocation);
                    } else {
                        mListener.onCachedLocationReceived(networkLocation);
                    }
                    result = true;
                } else if (gpsLocation != null) {
                    mListener.onCachedLocationReceived(gpsLocation);
                    result = true;
                } else if (networkLocation != null) {
                    mListener.onCachedLocationReceived(networkLocation);
                    result = true;
                }
            }
        }
        return result;
    }

    protected final void requestLocationUpdates(String provider) {
        L.verbose("Counter. requestLocationUpdates. P : [%s]", provider);
        // Asks for updates at most every 1000 ms or 1 m of movement; they are delivered to this
        // service's onLocationChanged.
        mLocationManager.requestLocationUpdates(provider, 1000, 1, this);
    }

    public final void setOnTaxiServiceListener(OnTaxiServiceListener listener) {
        this.mListener = listener;
    }

    public final void removeLocationUpdates() {
        L.verbose("Counter. removeLocationUpdates");
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Restores the loading notice only while no fix has been delivered yet.
     */
    public void resetNotifyUser() {
        if (!wasFirstCoordinateReceived) {
            notifyUser = true;
        }
    }

    /**
     * On the first fix, it drops any pending profile run and schedules one in 50 ms, so profiles
     * refresh as soon as a location is known. The position is stored in the application only when
     * a listener is attached.
     */
    protected final void notifyLocationReceived(Location location) {
        if (!wasFirstCoordinateReceived) {
            unegisterDelayedTask(mFindProfilesWorker);
            requestFindProfilesUpdates(true);
        }
        wasFirstCoordinateReceived = true;
        if (mListener != null) {
            AbstractApplication.setCurrentUserPosition(new Position(location));
            mListener.onLocationReceived(location);
        }
    }

    protected final void registerLocationTimeout() {
        // The subclass gives the timeout in seconds, converted here to milliseconds; for example,
        // 30 becomes 30000.
        mHandler.postDelayed(mLocationTimerWorker, defineLocationTimeoutInSecs() * 1000);
    }

    protected final void registerDelayedTask(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    protected final void unegisterDelayedTask(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Cancels the pending timeout and unregisters every provider from this listener.
     */
    public final void unregisterTimeout() {
        L.verbose("Counter. unregisterTimeout");
        mHandler.removeCallbacks(mLocationTimerWorker);
        removeLocationUpdates();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        isActivityBounded = true;
        return mBinder;
    }

    public final class LocalBinder extends Binder {

        public AbstractService getService() {
            return AbstractService.this;
        }
    }

    /**
     * A fix is forwarded only if AdvancedWorker accepts it and no fix has been delivered yet;
     * drivers then call requestLocation again. After that, driver fixes are only stored, and each
     * timeout run forwards the latest one and re-requests, giving one update per timeout period.
     * For non-drivers, any callback after the first fix unregisters the timeout and the providers.
     */
    @Override
    public final void onLocationChanged(Location location) {
        L.verbose("Counter. onLocationChanged. L : [%s]", location);
        if (location != null) {
            if (mLocationTimerWorker.addLocation(location)) {
                if (!wasFirstCoordinateReceived) {
                    L.verbose("Counter. onLocationChanged!!!");
                    notifyLocationReceived(location);
                    this.unregisterTimeout();
                    if (isDriver()) {
                        requestLocation();
                    }
                }
            }
        }
        if (wasFirstCoordinateReceived && !isDriver()) {
            this.unregisterTimeout();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends the whole service: it marks the client unbound, cancels every timer and
        // location registration, then calls stopSelf.
        isActivityBounded = false;
        removeAllUpdates();
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Seconds to wait for a fix before AdvancedWorker.run fires.
     */
    protected abstract int defineLocationTimeoutInSecs();

    /**
     * When true, network location is ignored and a disabled GPS triggers onUserMustEnableGps.
     */
    protected abstract boolean useOnlyGps();

    /**
     * Drivers keep requesting location after each delivered fix and accept network fixes even when
     * GPS is enabled.
     */
    protected abstract boolean isDriver();

    /**
     * Order statuses during which the status-check timer keeps rescheduling itself.
     */
    protected abstract List<OrderStatus> getListOdersForCurentStatus();

    /**
     * Posts itself again before calling the listener, so the cycle goes on even while unbound;
     * only the callback is skipped then.
     */
    private final class FindProfilesWorker implements Runnable {

        @Override
        public void run() {
            requestFindProfilesUpdates(false);
            if (mListener != null && isActivityBounded) {
                mListener.onFindProfileUpdate();
            }
        }
    }

    /**
     * Reschedules only if the status still qualifies, but always asks the listener to check the
     * order.
     */
    private final class CheckOrderStatusWorker implements Runnable {

        @Override
        public void run() {
            requestCheckOrderStatusUpdates();
            if (mListener != null) {
                mListener.onOrderShouldBeChecked();
            }
        }
    }

    public interface OnTaxiServiceListener {
        void onLocationTimeoutExpired(boolean wasFirstCoodinateReceived);

        void onLocationReceived(Location location);

        void onCachedLocationReceived(Location location);

        void onLocationLoading(String provider);

        void onFindProfileTimerDisabled();

        void onFindProfileUpdate();

        void onCheckOrderStatusTimerDisabled();

        void onOrderShouldBeChecked();

        void onUserMustEnableGps();

        void onLocationSettingsDisabled();
    }

    /**
     * Holds the latest GPS and network fixes between timeouts; when posted as the timeout, it
     * forwards the best one or reports expiry.
     */
    protected final class AdvancedWorker implements Runnable {
        private Location mGpsLocation;
        private Location mNetworkLocation;

        public AdvancedWorker() {
        }

        /**
         * Stores the fix under its provider and returns whether onLocationChanged may forward it.
         * GPS fixes always qualify; network fixes qualify only when GPS is disabled or the service
         * serves a driver; null and other providers never do.
         */
        public final boolean addLocation(Location location) {
            if (location != null) {
                if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                    mGpsLocation = location;
                    return true;
                } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                    mNetworkLocation = location;
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        return true;
                    }
                    if (isDriver()) {
                        return true;
                    }
                }
            }
            return false;
        }

        public final void clean() {
            mGpsLocation = null;
            mNetworkLocation = null;
        }

        /**
         * Prefers GPS over network, returns a copy and clears both slots, so each stored fix is
         * delivered at most once; returns null when nothing has arrived since the last clean.
         */
        private final Location getLocation() {
            Location result = null;
            if (mGpsLocation != null || mNetworkLocation != null) {
                if (mGpsLocation != null) {
                    result = cloneLocation(mGpsLocation);
                } else if (mNetworkLocation != null) {
                    result = cloneLocation(mNetworkLocation);
                }
                clean();
            }
            return result;
        }

        /**
         * Copies only the provider, accuracy, coordinates and time; altitude, speed, bearing and
         * extras are not carried over.
         */
        private final Location cloneLocation(Location originalLocation) {
            Location location = new Location(originalLocation.getProvider());
            location.setAccuracy(originalLocation.getAccuracy());
            location.setLatitude(originalLocation.getLatitude());
            location.setLongitude(originalLocation.getLongitude());
            location.setTime(originalLocation.getTime());
            return location;
        }

        /**
         * Runs when the timeout elapses: delivers the stored fix and, for drivers, starts another
         * request cycle; with nothing stored, the subclass handles the timeout.
         */
        public void run() {
            Location location = getLocation();
            if (location != null) {
                notifyLocationReceived(location);

                if (isDriver()) {
                    requestLocation();
                }
            } else {
                onLocationTimeoutReceive();
            }
        }
    }

    /**
     * Called from AdvancedWorker.run when the timeout passes with no stored fix.
     */
    protected abstract void onLocationTimeoutReceive();

}
