package taxi.gps.client.core.util;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.network.response.BaseResponse;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Gate for one repeating request: at most one is in flight at a time. Used from the UI thread.
 */
public class HttpRequestPoller<T extends BaseResponse> {

    /** An update was asked for by pushUpdate and not yet taken by pullUpdate. */
    private boolean mUpdatePending;
    /** A request started by pollWithCache has not answered yet. */
    private boolean mInFlight;
    /** Changed by removeUpdates, so the answers of earlier requests are dropped. */
    private int mGeneration;

    /**
     * Marks that an update is wanted.
     */
    public void pushUpdate() {
        mUpdatePending = true;
    }

    /**
     * Takes the pending update.
     *
     * @return true if a request may start now: an update is pending and no request is in flight
     */
    public boolean pullUpdate() {
        if (mUpdatePending && !mInFlight) {
            mUpdatePending = false;
            return true;
        }
        return false;
    }

    /**
     * Runs the request on the cached pool and hands its result to the callback on the UI thread,
     * unless removeUpdates was called meanwhile.
     */
    public void pollWithCache(final HttpRequest.RequestParam<T> param, final UICallback<T> callback) {
        mInFlight = true;
        final int generation = mGeneration;
        AsyncExecutor.startTaskInCached(new HttpRequest<T>(AbstractApplication.buildUiMessage(new UICallback<T>() {
            @Override
            public void onUiThread(T result) {
                if (generation != mGeneration) {
                    return;
                }
                mInFlight = false;
                if (callback != null) {
                    callback.onUiThread(result);
                }
            }
        }), param));
    }

    /**
     * Stops polling: the pending update is dropped and so is the result of a request in flight.
     */
    public void removeUpdates() {
        mGeneration++;
        mUpdatePending = false;
        mInFlight = false;
    }
}
