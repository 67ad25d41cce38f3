package taxi.gps.client.core.util;

/**
 * Collects the network traffic of the application.
 */
public class NetworkTrafficCollector {

    /**
     * Receives the traffic in kilobytes, as shown by the NetworkTrafficView.
     */
    public interface OnNetworkTrafficChangeListener {

        void onNetworkTrafficChanged(long receivedKbs, long sentKbs);
    }
}
