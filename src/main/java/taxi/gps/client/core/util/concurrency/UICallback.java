/*
 * Single-method callback that receives a result of type T.
 */
package taxi.gps.client.core.util.concurrency;

public interface UICallback<T> {
    
    void onUiThread(T result);
    
}
