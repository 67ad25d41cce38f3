/*
 * Reuses AbstractGetPromoCodeFragment unchanged as a concrete fragment class for this app.
 */
package com.veldazo.driver.fragments;

import taxi.gps.client.core.fragments.AbstractGetPromoCodeFragment;

public class GetPromoCodeFragment extends AbstractGetPromoCodeFragment {

}
