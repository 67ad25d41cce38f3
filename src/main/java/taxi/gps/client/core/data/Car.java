/*
 * Car holds a vehicle's model, number, colour and image list, filled by Gson from the JSON keys
 * named in the annotations. It compares by all four fields and builds a one-line text for display.
 */
package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Car implements Serializable {

    private static final long serialVersionUID = 7575431927497090191L;

    @SerializedName("Model")
    private String model;

    @SerializedName("Number")
    private String number;

    @SerializedName("Color")
    private String color;

    /**
     * The JSON key is "ServiceImage", the same key Profile uses for its own image list.
     */
    @SerializedName("ServiceImage")
    private List<Image> images;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> image) {
        this.images = image;
    }

    /**
     * Hash and equality both use all four fields, so they stay consistent. The image lists are
     * compared element by element, which relies on Image.equals and therefore includes each
     * image's id.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.model).append(this.number).append(this.color).append(this.images).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Car) {
            Car other = (Car) obj;
            isEquals = new EqualsBuilder().append(this.model, other.model).append(this.number, other.number).append(this.color, other.color).append(this.images, other.images).isEquals();
        }
        return isEquals;
    }

    /**
     * Joins model, colour and number with ", ", so "Sedan", "white" and "A123" give "Sedan, white,
     * A123". A null field is written as the text "null", because StringBuilder appends null
     * strings that way.
     */
    public String getFormatedText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getModel()).append(", ");
        sb.append(getColor()).append(", ");
        sb.append(getNumber());
        return sb.toString();
    }
}
