/*
 * Lets a caller switch a view's enabled state through one method.
 */
package taxi.gps.client.core;

public interface ViewEnableChanger {
    void setViewEnabled(boolean enabled);
}
