/*
 * Holds the session token string and its numeric id, which Gson reads from the "Ticket" and "Id"
 * keys; the setters let a caller replace either value after parsing.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Session token returned by Restore. Sent in every request body under "token".
 */
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Ticket")
    private String ticket;

    /**
     * Stays 0 when the reply has no "Id" key.
     */
    @SerializedName("Id")
    private int id;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
