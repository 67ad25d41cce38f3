/*
 * Gson maps an accepted order from the JSON keys in the annotations into this mutable object.
 * Order's copy constructor turns it into an Order by taking the id, both addresses, both profiles
 * and the status; the cost, arrival and reason fields stay only here.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverAcceptedOrder implements Serializable {

    @SerializedName("Id")
    private int id;

    @SerializedName("Customer")
    private Profile customer;

    @SerializedName("Taxist")
    private Profile Taxist;

    @SerializedName("Status")
    private int status;

    @SerializedName("From")
    private Address from;

    @SerializedName("To")
    private Address to;

    /**
     * The cost is a boxed Float, so it stays null when the JSON has no "Cost" key, rather than
     * becoming 0.
     */
    @SerializedName("Cost")
    private Float cost;

    /**
     * The arrival value is kept as a String here, while Order stores its arriveIn as an int; the
     * Order copy constructor does not carry it over.
     */
    @SerializedName("ArriveIn")
    private String arriveIn;

    @SerializedName("Reason")
    private int reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Profile getCustomer() {
        return customer;
    }

    public void setCustomer(Profile customer) {
        this.customer = customer;
    }

    public Profile getTaxist() {
        return Taxist;
    }

    public void setTaxist(Profile taxist) {
        Taxist = taxist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Address getFrom() {
        return from;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    /**
     * getWhere and setWhere read and write the field mapped to the JSON key "To", which is the
     * destination address.
     */
    public Address getWhere() {
        return to;
    }

    public void setWhere(Address to) {
        this.to = to;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public String getArriveIn() {
        return arriveIn;
    }

    public void setArriveIn(String arriveIn) {
        this.arriveIn = arriveIn;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
