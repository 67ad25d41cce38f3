package taxi.gps.client.core.util;

/**
 * Sends requests one after another on its own background thread. Only the latest pushed request
 * waits: a newer one replaces it, so a slow network never builds up a queue.
 */
public class HttpDelayedSender {

    private final Object mLock = new Object();
    private Runnable mPending;
    private Thread mThread;

    public void start() {
        synchronized (mLock) {
            if (mThread != null) {
                return;
            }
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "HttpDelayedSender");
            mThread.start();
        }
    }

    /**
     * Drops the waiting request. A request already running finishes.
     */
    public void stop() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
            mPending = null;
        }
    }

    /**
     * Replaces the waiting request, if any.
     */
    public void pushRequest(final Runnable request) {
        synchronized (mLock) {
            mPending = request;
            mLock.notifyAll();
        }
    }

    private void loop() {
        final Thread self = Thread.currentThread();
        while (true) {
            final Runnable request;
            synchronized (mLock) {
                while (mThread == self && mPending == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mThread != self) {
                    return;
                }
                request = mPending;
                mPending = null;
            }
            request.run();
        }
    }
}
