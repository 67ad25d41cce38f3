/*
 * Image describes an image by id, URL and a Stream string, all mapped by Gson from JSON keys. It
 * also reports whether it has any content, and it compares by all three fields, which Car and
 * Profile rely on when they compare their image lists.
 */
package taxi.gps.client.core.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Image implements Serializable {

    @SerializedName("Url")
    private String url;

    @SerializedName("Stream")
    private String stream;

    @SerializedName("Id")
    private int id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The image counts as valid when at least one of the stream and the URL is non-empty; the id
     * plays no part. For example, url "" with stream null gives false, while url "x" with stream
     * null gives true.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(this.stream) || !TextUtils.isEmpty(this.url);
    }

    /**
     * The id, URL and stream all take part in hashing and equality. Two images with the same URL
     * but different ids are therefore not equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.id).append(this.url).append(this.stream).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof Image) {
            Image other = (Image) obj;
            isEquals = new EqualsBuilder().append(this.id, other.id).append(this.url, other.url).append(this.stream, other.stream).isEquals();
        }
        return isEquals;
    }
}
