/*
 * Response type with no members of its own; everything it has comes from StatusResponse.
 */
package com.veldazo.driver.network.response;

import taxi.gps.client.core.network.response.StatusResponse;

public class UpdatePositionResponse extends StatusResponse {
}
