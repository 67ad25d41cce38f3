/*
 * Carries an integer status from a response and counts any nonzero value as valid, so a zero or
 * absent status is invalid.
 */
package com.veldazo.driver.network.response;

import taxi.gps.client.core.network.response.BaseResponse;

public class CheckOrderStatusResponse extends BaseResponse {

    private int status;

    public int getStatus() {
        return status;
    }

    public boolean isValid() {
        return getStatus() != 0;
    }

}
