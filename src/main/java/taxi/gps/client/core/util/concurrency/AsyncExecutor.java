/*
 * Runs tasks on one shared cached thread pool kept in a static field. init creates a pool on first
 * use or after the previous one was shut down, so startTaskInCached keeps working after shutDown.
 * shutDown interrupts running tasks and drops queued ones.
 */
package taxi.gps.client.core.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncExecutor {
    
    private static ExecutorService sExecutor;
    
    private AsyncExecutor() {
        throw new AssertionError("Constructor is not allowed!");
    }
    
    public static void startTaskInCached(Runnable task) {
        init();
        sExecutor.execute(task);
    }
    
    private static void init() {
        if (sExecutor == null || sExecutor.isShutdown() || sExecutor.isTerminated()) {
            sExecutor = Executors.newCachedThreadPool();
        }
    }
    
    public static void shutDown() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
    }
    
}
