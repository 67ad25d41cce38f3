/*
 * Immutable request body that carries a ticket and a cost, serialized by Gson under the keys token
 * and Cost.
 */
package com.veldazo.driver.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class CompleteOrderRequest extends BaseRequest {
    @SerializedName("token")
    private final Ticket ticket;

    /**
     * The key is capitalized, unlike token, and serialization depends on that exact spelling.
     */
    @SerializedName("Cost")
    private final float cost;

    public CompleteOrderRequest(Ticket ticket, float cost) {
        this.ticket = ticket;
        this.cost = cost;
    }
}
