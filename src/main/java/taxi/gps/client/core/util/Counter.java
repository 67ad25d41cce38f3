/*
 * Runs a taximeter: a Handler tick adds one second to the trip time while running, and setLocation
 * turns successive location fixes into distance, a fare mode and a price. Callers build it with a
 * tariff and a border polygon, set listeners, call start, feed fixes to setLocation, and end with
 * stop or reset; restore reloads saved totals. The tick and setLocation share the time, distance,
 * price and mode fields, and both report through notifyResult.
 */
package taxi.gps.client.core.util;

import android.location.Location;
import android.os.Handler;

import java.util.List;

import taxi.gps.client.core.Flurry;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Tarif;

public class Counter {
    /**
     * Total distance up to which the trip stays in RESERVE with the price held at the reservation
     * fee; only a total strictly greater switches to WAIT or CITY.
     */
    public static final float MIN_RESERVATION_DISTANCE = 2000;

    /**
     * Built without a Looper argument, so it binds to the constructing thread's Looper, which must
     * exist; the tick runs on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Marks mLastLat and mLastLng as holding no previous fix; while both hold it, setLocation
     * stores the fix without adding distance.
     */
    private static final double DEFAULT_VALUE = -1;
    private double mLastLat = DEFAULT_VALUE;
    private double mLastLng = DEFAULT_VALUE;

    private static final int DELAY_TIME = 1000;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int SECS_IN_MIN = 60;

    private final List<Position> mListBorders;
    private final Tarif mTariff;
    private float mPrice;
    private int mTime = 0;
    /**
     * Time in ms of the last wait charge; -1 means the current waiting period has not started, so
     * the next WAIT fix only starts the clock.
     */
    private long mLastDistanceUpdate = -1L;
    private float mDistance = 0;
    private boolean isRunning;
    private Tarif.Type mType = Tarif.Type.RESERVE;
    private OnCounterResultListener mListener;
    private OnCounterChangeValueListener mChangeValueListener;

    private long mLastCall = -1L;

    public Counter(final Tarif tariff, final List<Position> listBorders) {
        mTariff = tariff;

        mListBorders = listBorders;

        mPrice = mTariff.getReservation();
    }

    public void setOnCounterChangeListener(OnCounterResultListener mListener) {
        this.mListener = mListener;
    }

    public void setOnCounterChangeValueListener(OnCounterChangeValueListener mChangeValueListener) {
        this.mChangeValueListener = mChangeValueListener;
    }

    /**
     * Reloads saved totals, e.g. distance 2500 resumes in WAIT since 2500 > 2000; clearing the
     * location keeps the next fix from measuring from a stale point.
     */
    public final void restore(final float price, final int time, final float distance) {
        mTime = time;
        mPrice = price;
        mDistance = distance;

        if (mDistance > MIN_RESERVATION_DISTANCE)
            mType = Tarif.Type.WAIT;
        else
            mType = Tarif.Type.RESERVE;
        resetLocation();
    }

    public void start() {
        isRunning = true;
        mHandler.postDelayed(mTimeUpdater, DELAY_TIME);
        notifyResult();
        mLastCall = -1L;
    }

    private void resetLocation() {
        mLastLat = DEFAULT_VALUE;
        mLastLng = DEFAULT_VALUE;
    }

    public void stop() {
        // With the last position cleared, the first fix after a later start adds no distance, so
        // movement while stopped is not charged.
        resetLocation();
        isRunning = false;
        mHandler.removeCallbacks(mTimeUpdater);
        notifyResult();
        // The next WAIT fix restarts the wait clock instead of billing the stopped time.
        mLastDistanceUpdate = -1L;
    }

    /**
     * Zeroes time and distance before stop() so its notifyResult reports them; mPrice and mType
     * are kept.
     */
    public void reset() {
        mTime = 0;
        mDistance = 0;
        mLastCall = -1L;
        stop();
    }

    public boolean isRunning() {
        return mTariff != null && isRunning;
    }

    public void setLocation(Location location, int orderId) {
        L.verbose("Counter. setLocation. Location : [%s], run : [%s]", location, isRunning());
        if (isRunning()) {
            // Log calls arriving faster than the timer interval.
            if (mLastCall != -1L && (System.currentTimeMillis() - mLastCall <= DELAY_TIME)) {
                Flurry.QUICK_CALL.append("class", "Counter")
                        .append("method", "setLocation")
                        .append("duration", String.valueOf(DELAY_TIME)).logEvent();
            }
            mLastCall = System.currentTimeMillis();

            // Distance since the previous location
            float newDist = 0F;
            // False for the first fix ever and the first after stop, reset or restore; that fix
            // only becomes the reference point.
            if (mLastLat != DEFAULT_VALUE || mLastLng != DEFAULT_VALUE) {
                newDist = MapUtil.getDistance(location.getLatitude(), location.getLongitude(), mLastLat, mLastLng);
                // A fix reporting accuracy above 34 is dropped before it becomes the reference
                // point, so the next step is measured from the last accepted fix; fixes without
                // accuracy pass.
                boolean isLocationValid = location.getAccuracy() <= 34.0F;

                // Skip location if accuracy value is invalid
                if (!isLocationValid && location.hasAccuracy()) {
                    // Can't calculate distance, return
                    Flurry.COUNTER_INVALID_DIST.append("accuracy", String.valueOf(location.getAccuracy()))
                            .append("provider", location.getProvider()).logEvent();
                    return;
                }
                mDistance += newDist;

                Flurry.COUNTER_STAT
                        .append("provider", location.getProvider())
                        .append("newDist", String.valueOf(newDist))
                        .append("dist", String.valueOf(mDistance))
                        .append("time", String.valueOf(mTime))
                        .append("accuracy", String.valueOf(location.getAccuracy()))
                        .append("locationValid", String.valueOf(isLocationValid))
                        .append("orderId", String.valueOf(orderId)).logEvent();

                final Tarif.Type type;
                // E.g. with total 2500, a step of 5 gives WAIT and a step of 20 gives CITY, later
                // refined to CITY or OUTCITY.
                if (mDistance <= MIN_RESERVATION_DISTANCE)
                    type = Tarif.Type.RESERVE;
                else {
                    if (newDist <= 8) type = Tarif.Type.WAIT;
                    else type = Tarif.Type.CITY;

                    Flurry.COUNTER_TYPE_STAT
                            .append("provider", location.getProvider())
                            .append("newDist", String.valueOf(newDist))
                            .append("dist", String.valueOf(mDistance))
                            .append("time", String.valueOf(mTime))
                            .append("mLastDistanceUpdate", String.valueOf(mLastDistanceUpdate))
                            .append("newType", type.name())
                            .append("orderId", String.valueOf(orderId)).logEvent();
                }

                // Check if Type was changed
                if (mType == Tarif.Type.WAIT && mType != type) {
                    // Leaving WAIT bills the seconds since the last charge and clears the wait
                    // clock so a later WAIT starts fresh.
                    float price = getWaitPrice();
                    mPrice += price;
                    mLastDistanceUpdate = -1L;
                }

                mType = type;
            }

            mLastLat = location.getLatitude();
            mLastLng = location.getLongitude();

            final float price;
            // RESERVE overwrites mPrice with the reservation fee on each fix, so the fare stays
            // flat up to MIN_RESERVATION_DISTANCE.
            if (mType == Tarif.Type.RESERVE) {
                mPrice = mTariff.getReservation();
                price = 0F;
            } else if (mType == Tarif.Type.WAIT) {
                if (mLastDistanceUpdate == -1L) {
                    mLastDistanceUpdate = System.currentTimeMillis();
                    price = 0F;
                } else {
                    price = getWaitPrice();
                }
            } else {
                final float income;
                // Inside the border polygon the city rate applies, otherwise the out-of-city rate;
                // mType records which one.
                final boolean isInCity = MapUtil.isInPolygon(mListBorders, mLastLat, mLastLng);
                if (isInCity) {
                    income = mTariff.getCity();
                    mType = Tarif.Type.CITY;
                } else {
                    income = mTariff.getOutcity();
                    mType = Tarif.Type.OUTCITY;
                }
                // Rates apply per 1000 distance units, e.g. a step of 50 at rate 10 adds 50 * 10 /
                // 1000 = 0.5.
                price = (newDist * income) / 1000;
            }
            mPrice += price;
        }
    }

    /**
     * Reposts itself every DELAY_TIME ms until stop removes it, notifying listeners after each
     * added second.
     */
    private final Runnable mTimeUpdater = new Runnable() {
        @Override
        public void run() {
            mTime = mTime + 1;
            mHandler.postDelayed(this, DELAY_TIME);
            notifyResult();
        }
    };

    /**
     * Charges whole elapsed seconds against an hourly wait rate, e.g. 30 s at rate 120 gives 30 *
     * 120 / 3600 = 1; resetting the timestamp keeps seconds from being billed twice.
     */
    private float getWaitPrice() {
        long diff = ((System.currentTimeMillis() - mLastDistanceUpdate) / 1000);
        // Count at least one second.
        diff = (diff == 0L) ? 1L : diff;
        final float result = (diff * mTariff.getWait()) / (MINUTES_IN_HOUR * SECS_IN_MIN);
        mLastDistanceUpdate = System.currentTimeMillis();
        return result;
    }

    private String getTime() {
        // For example, 3725 s gives "01:02:05"; under an hour the format is "MM:SS".
        int minutes = mTime / SECS_IN_MIN;
        int secs = mTime - minutes * SECS_IN_MIN;
        int hours = minutes / MINUTES_IN_HOUR;

        minutes = minutes - hours * MINUTES_IN_HOUR;

        final StringBuilder time = new StringBuilder();
        if (hours > 0) {
            time.append(getFormatTimeValue(hours)).append(":");
        }
        time.append(getFormatTimeValue(minutes)).append(":");
        time.append(getFormatTimeValue(secs));

        return time.toString();
    }

    private float getPrice() {
        return mPrice;
    }

    private String getDistance() {
        // Divides by 1000 before formatting, e.g. 2500 becomes "02.50".
        return DataUtil.formatDistance(mDistance / 1000);
    }

    /**
     * Pads to two digits: 5 gives "05"; 12 or larger print in full.
     */
    private String getFormatTimeValue(int value) {

        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * The value listener gets raw totals; the result listener gets formatted time and distance
     * strings, the price and the current mode.
     */
    public void notifyResult() {
        logValues();
        if (mChangeValueListener != null) {
            mChangeValueListener.onValuesChanged(mPrice, mTime, mDistance);
        }


        if (mListener != null) {
            final Result res = new Result(getTime(), getPrice(), getDistance(), mType);
            mListener.onCounterChange(res);
        }
    }

    public float getCost() {
        return mPrice;
    }

    /**
     * Snapshot passed to OnCounterResultListener; the float price is widened to double.
     */
    public static class Result {
        private final String time;
        private final double price;
        private final String distance;
        private final Tarif.Type tariff;

        public Result(final String time, final double price, final String distance, final Tarif.Type tariff) {
            super();

            this.time = time;
            this.price = price;
            this.distance = distance;
            this.tariff = tariff;
        }

        public String getTime() {
            return time;
        }

        public double getPrice() {
            return price;
        }

        public String getDistance() {
            return distance;
        }

        public Tarif.Type getTariff() {
            return tariff;
        }
    }

    public interface OnCounterResultListener {
        void onCounterChange(Result result);
    }

    public interface OnCounterChangeValueListener {
        void onValuesChanged(float price, int time, float distance);
    }

    private void logValues() {
        L.verbose("Counter.  values. Distance : [%f], Price : [%f], Time : [%d], Type : [%s]", mDistance, mPrice, mTime, mType);
    }
}
