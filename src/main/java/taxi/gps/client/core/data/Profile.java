/*
 * Profile is the user or driver record mapped by Gson from the JSON keys in the annotations. It
 * holds identity, names, phone, car, images, position, status and distance data. newProfile makes
 * a field-by-field copy, and the two format methods build display text from the name parts and the
 * car. Identity fields decide equality, while fields that change during a trip, such as position,
 * status and distance, do not.
 */
package taxi.gps.client.core.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Profile implements Serializable {

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("SurName")
    private String surname;

    /**
     * The service type is read and written through getType and setType.
     */
    @SerializedName("ServiceType")
    private int serviceType;

    @SerializedName("Position")
    private Position position;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Car")
    private Car car;

    @SerializedName("Status")
    private int status;

    @SerializedName("ServiceImage")
    private ArrayList<Image> images;

    /**
     * inDistance and distanceToClient come from the server as they are; nothing in this class
     * computes them.
     */
    @SerializedName("InDistance")
    private boolean inDistance;

    @SerializedName("DistanceToClient")
    private int distanceToClient;

    /**
     * Builds a shallow copy: the car, image list and position are the same objects as in the
     * source, so changing one of them inside the copy also changes the original. inDistance and
     * distanceToClient are not copied and stay false and 0. A null argument gives a blank profile.
     */
    public static Profile newProfile(Profile prof) {
        Profile p = new Profile();
        if (prof != null) {
            p.setType(prof.getType());
            p.setCar(prof.getCar());
            p.setId(prof.getId());
            p.setImages(prof.getImages());
            p.setName(prof.getName());
            p.setPhone(prof.getPhone());
            p.setStatus(prof.getStatus());
            p.setPosition(prof.getPosition());
            p.setLastName(prof.getLastName());
            p.setSurname(prof.getSurname());
        }
        return p;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setType(int type) {
        this.serviceType = type;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPosition(Position position) {
        this.position = position;

    }

    public final Car getCar() {
        return car;
    }

    public final void setCar(Car car) {
        this.car = car;
    }

    public final int getId() {
        return id;
    }

    public final int getType() {
        return serviceType;
    }

    public final String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public final Position getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public boolean getInDistance() {
        return inDistance;
    }

    public void setInDistance(boolean inDistance) {
        this.inDistance = inDistance;
    }

    /**
     * Hashing uses the id, phone, name, car, images, surname and last name, which is the same set
     * that equals compares. Service type, position, status and the distance fields are left out,
     * so a driver whose position changes stays equal to the earlier copy.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.phone)
                .append(this.name)
                .append(this.car)
                .append(this.images)
                .append(this.surname)
                .append(this.lastName)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Profile) {
            Profile other = (Profile) obj;
            isEquals = new EqualsBuilder()
                    .append(this.id, other.id)
                    .append(this.phone, other.phone)
                    .append(this.name, other.name)
                    .append(this.car, other.car)
                    .append(this.images, other.images)
                    .append(this.images, other.images)
                    .append(this.lastName, other.lastName)
                    .append(this.surname, other.surname)
                    .isEquals();
        }
        return isEquals;
    }

    /**
     * Builds the name from surname, name and last name in that order, skipping empty parts, then
     * trims the trailing space. For example, surname "S", an empty name and last name "L" give "S
     * L", and all parts empty give "".
     */
    public String getFormattedName() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(surname)) {
            sb.append(surname).append(" ");
        }
        if (!TextUtils.isEmpty(name)) {
            sb.append(name).append(" ");
        }
        if (!TextUtils.isEmpty(lastName)) {
            sb.append(lastName);
        }
        return sb.toString().trim();
    }

    public int getDistanceToClient() {
        return distanceToClient;
    }

    public void setDistanceToClient(int distanceToClient) {
        this.distanceToClient = distanceToClient;
    }

    /**
     * Returns "" when there is no car. Otherwise it writes the formatted name, a newline, then
     * "model, number", such as "S N L\nSedan, A123". Unlike Car.getFormatedText, this text leaves
     * out the colour.
     */
    public String formatDriverCarName() {
        StringBuilder sb = new StringBuilder();
        Car car = getCar();
        if (car != null) {
            sb.append(getFormattedName()).append("\n");
            sb.append(car.getModel()).append(", ");
            sb.append(car.getNumber());
        }
        return sb.toString();
    }
}
