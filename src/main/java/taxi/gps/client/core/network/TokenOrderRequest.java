/*
 * Request body that carries only a ticket, which Gson writes under the JSON key "token"; the order
 * status calls send it as their body.
 */
package taxi.gps.client.core.network;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.request.BaseRequest;

public class TokenOrderRequest extends BaseRequest {

	@SerializedName("token")
	private final Ticket ticket;

	public TokenOrderRequest(Ticket ticket) {
		this.ticket = ticket;
	}

}
