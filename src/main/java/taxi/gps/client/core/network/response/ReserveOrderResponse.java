/*
 * Response to the ReserveOrder call that adds two routes to the status fields: one under
 * routingToClient and one under routingTo.
 */
package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Routing;

/**
 * Ответ на сообщение "ReserveOrder".
 */
public class ReserveOrderResponse extends StatusResponse {

    public static final String URL_POSTFIX = "ReserveOrder";

    @SerializedName("routingToClient")
    private Routing routingToClient;
    
    @SerializedName("routingTo")
    private Routing routingTo;
    
    /**
     * Validity depends only on routingToClient; a response with routingTo alone is still invalid,
     * and the inherited error fields are not checked here.
     */
    public final boolean isValid(){
    	return this.routingToClient != null;
    }
    
    public Routing getRoutingToClient() {
        return routingToClient;
    }

    public void setRoutingToClient(Routing routingToClient) {
        this.routingToClient = routingToClient;
    }

	public Routing getRoutingTo() {
		return routingTo;
	}

	public void setRoutingTo(Routing routingTo) {
		this.routingTo = routingTo;
	}

}
