/*
 * Callback through which a screen asks its host to update the action bar title and the back flag.
 */
package taxi.gps.client.core;

public interface OnActionbarChangeListener {
    public void onActionbarChange(String title, boolean isBack);
}
