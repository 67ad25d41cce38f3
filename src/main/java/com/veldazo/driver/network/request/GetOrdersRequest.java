/*
 * Request body whose only field is the ticket, serialized under the key token.
 */
package com.veldazo.driver.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class GetOrdersRequest extends BaseRequest {
    @SerializedName("token")
    private Ticket token;

    /**
     * Fills the token from the application's current ticket at construction, so it reflects the
     * ticket held when the request is created unless setToken replaces it.
     */
    public GetOrdersRequest() {
        token = AbstractApplication.getApp().getTicket();
    }

    public Ticket getToken() {
        return token;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }
}
