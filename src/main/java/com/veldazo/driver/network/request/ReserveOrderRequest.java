/*
 * Request body that pairs a ticket with the order being reserved; Gson writes them under the keys
 * token and order. Both values come from the constructor, and the setters can swap either one
 * before sending.
 */
package com.veldazo.driver.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class ReserveOrderRequest extends BaseRequest {

    /**
     * The ticket is sent under the key token.
     */
    @SerializedName("token")
    private Ticket token;

    @SerializedName("order")
    private Order order;

    public ReserveOrderRequest(Ticket token, Order order) {
        this.token = token;
        this.order = order;
    }

    public Ticket getToken() {
        return token;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

}
