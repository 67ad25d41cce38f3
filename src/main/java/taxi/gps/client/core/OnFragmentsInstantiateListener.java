/*
 * Callback signalling that the host's fragments have been created.
 */
package taxi.gps.client.core;

public interface OnFragmentsInstantiateListener {

    void onFragmentsInstantiated();
}
