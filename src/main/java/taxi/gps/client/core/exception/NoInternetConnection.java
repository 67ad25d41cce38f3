/*
 * Checked exception for missing network access, with a fixed message from toString.
 */
package taxi.gps.client.core.exception;

public class NoInternetConnection extends Exception {
    @Override
    public String toString() {
        return "There is not internet connection";
    }
}
