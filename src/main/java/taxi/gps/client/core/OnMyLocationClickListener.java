/*
 * Callback for a click on the control that shows the user's own location.
 */
package taxi.gps.client.core;

public interface OnMyLocationClickListener {
    public void onMyLocationClick();
}
