/*
 * Single-method listener that is handed a fragment tag string.
 */
package taxi.gps.client.core.util.fragments;

public interface FragmentInstantiateListener {

    void onFragmentInstantiated(String tag);

}
