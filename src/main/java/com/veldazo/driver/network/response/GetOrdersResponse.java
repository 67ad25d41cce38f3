/*
 * Carries a list of Order objects in its result field, which getOrders returns as stored, without
 * copying.
 */
package com.veldazo.driver.network.response;

import java.util.List;

import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.network.response.BaseResponse;

public class GetOrdersResponse extends BaseResponse {

    private List<Order> result;

    public List<Order> getOrders() {
        return result;
    }
}
