/*
 * Response type with no members of its own; everything it has comes from BaseResponse.
 */
package com.veldazo.driver.network.response;

import taxi.gps.client.core.network.response.BaseResponse;

public class ArriveResponse extends BaseResponse {
}
