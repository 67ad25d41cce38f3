/*
 * Request body carrying a position, a ticket and an integer status, which Gson serializes under
 * the keys position, token and status. The class also exposes a public suffix constant for this
 * request's endpoint.
 */
package com.veldazo.driver.network.request;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class UpdatePositionRequest extends BaseRequest {

    /**
     * Public constant holding the path suffix that goes with this request.
     */
    public static final String URL_POSTFIX = "UpdatePosition";

    @SerializedName("position")
    private Position position;

    @SerializedName("token")
    private Ticket token;

    /**
     * The status is sent as a plain integer, and its meaning is set by the caller.
     */
    @SerializedName("status")
    private int status;

    /**
     * The parameter order here is position, status, token, which differs from the field order, so
     * callers must pass the arguments in this sequence.
     */
    public UpdatePositionRequest(Position position, int status, Ticket token) {
        this.position = position;
        this.token = token;
        this.status = status;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Ticket getToken() {
        return token;
    }

    public void setToken(Ticket token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
