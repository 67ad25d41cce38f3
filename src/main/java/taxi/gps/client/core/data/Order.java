/*
 * Order is the app's order object, filled by Gson from JSON or built from a DriverAcceptedOrder.
 * It also carries a driver activity that lives only on the client. Equality and hashing use the id
 * alone, so collections treat two copies of the same order as one even when their status,
 * addresses or driver differ.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import taxi.gps.client.core.enums.DriverActivity;

public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private int Id;

    @SerializedName("Customer")
    private Profile Customer;

    @SerializedName("Taxist")
    private Profile Taxist;

    /**
     * This JSON key is lowercase "taxists", unlike the capitalised keys around it; the mapping
     * only works if the key matches the server's exactly.
     */
    @SerializedName("taxists")
    private List<Profile> Taxists;

    @SerializedName("Status")
    private int Status;

    @SerializedName("From")
    private Address From;

    @SerializedName("To")
    private Address To;

    /**
     * serviceType is a boxed Integer, so it stays null when the key is missing, whereas the int
     * fields default to 0.
     */
    @SerializedName("ServiceType")
    private Integer serviceType;

    @SerializedName("ArriveIn")
    private int arriveIn;

    @Expose
    private transient DriverActivity driverActivity;

    public Order() {
    }

    /**
     * A null argument leaves an empty order. Otherwise the constructor copies the id, the from and
     * where addresses, both profiles and the status. It leaves out cost, reason and arriveIn,
     * since arriveIn is a String on the source and an int here.
     */
    public Order(DriverAcceptedOrder order) {
        if (order != null) {
            setId(order.getId());
            setFrom(order.getFrom());
            setTo(order.getWhere());
            setCustomer(order.getCustomer());
            setTaxist(order.getTaxist());
            setStatus(order.getStatus());
        }
    }
    /**
     * This overload, chosen by parameter type, fills the list of candidate drivers.
     * setTaxist(Profile) sets the single assigned driver instead.
     */
    public void setTaxist(List<Profile> taxists){
        this.Taxists = taxists;
    }
    public final int getId() {
        return Id;
    }

    public final void setId(int id) {
        this.Id = id;
    }

    public final Profile getCustomer() {
        return Customer;
    }

    public final void setCustomer(Profile customer) {
        this.Customer = customer;
    }

    public final Profile getTaxist() {
        return Taxist;
    }

    public final void setTaxist(Profile taxist) {
        this.Taxist = taxist;
    }

    public final int getStatus() {
        return Status;
    }

    public final void setStatus(int status) {
        this.Status = status;
    }

    public final Address getFrom() {
        return From;
    }

    public final void setFrom(Address from) {
        this.From = from;
    }

    public final Address getTo() {
        return To;
    }

    public final void setTo(Address to) {
        this.To = to;
    }

    public DriverActivity getDriverActivity() {
        return driverActivity;
    }

    public void setDriverActivity(DriverActivity driverActivity) {
        this.driverActivity = driverActivity;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public int getArriveIn() {
        return arriveIn;
    }

    public void setArriveIn(int arriveIn) {
        this.arriveIn = arriveIn;
    }

    /**
     * Only the id is hashed and compared, which matches equals. Orders that were never given an id
     * all share id 0 and so count as equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.Id).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Order) {
            Order other = (Order) obj;
            isEquals = new EqualsBuilder().append(this.Id, other.Id).isEquals();
        }
        return isEquals;
    }
}
