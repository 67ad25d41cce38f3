/*
 * Callback that lets a component handle a back press passed on by its host.
 */
package taxi.gps.client.core;

public interface OnBackPressListener {

    void onBackPressed();

}
