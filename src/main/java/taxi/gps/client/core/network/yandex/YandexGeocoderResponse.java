/*
 * Maps the nested geocoder reply onto static classes, one per JSON level. A caller walks
 * getResponse, getGeoObjectCollection and getResults, then for each Result calls getGeoObject,
 * getMetaDataProperty and getGeocoderMetaData to reach kind and precision. Any level missing from
 * the JSON comes back as null from its getter, so each step needs a null check.
 */
package taxi.gps.client.core.network.yandex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import taxi.gps.client.core.network.response.BaseResponse;

/**
 * Gson model of the Yandex Geocoder 1.x JSON:
 * response.GeoObjectCollection.featureMember[].GeoObject.metaDataProperty.GeocoderMetaData.
 */
public class YandexGeocoderResponse extends BaseResponse {

    /**
     * Top-level "response" key; null if the reply lacks it.
     */
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Each nested class holds only the one field that is read here; Gson skips the other keys of
     * that JSON object.
     */
    public static class Response {
        @SerializedName("GeoObjectCollection")
        private GeoObjectCollection geoObjectCollection;

        public GeoObjectCollection getGeoObjectCollection() {
            return geoObjectCollection;
        }
    }

    public static class GeoObjectCollection {
        @SerializedName("featureMember")
        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }
    }

    /**
     * One item of featureMember.
     */
    public static class Result {
        @SerializedName("GeoObject")
        private GeoObject geoObject;

        public GeoObject getGeoObject() {
            return geoObject;
        }
    }

    public static class GeoObject {
        @SerializedName("metaDataProperty")
        private MetaDataProperty metaDataProperty;

        public MetaDataProperty getMetaDataProperty() {
            return metaDataProperty;
        }
    }

    public static class MetaDataProperty {
        @SerializedName("GeocoderMetaData")
        private GeocoderMetaData geocoderMetaData;

        public GeocoderMetaData getGeocoderMetaData() {
            return geocoderMetaData;
        }
    }

    /**
     * Precision and kind are compared with the YandexGeocoder constants.
     */
    public static class GeocoderMetaData {
        @SerializedName("kind")
        private String kind;
        @SerializedName("precision")
        private String precision;

        public String getKind() {
            return kind;
        }

        public String getPrecision() {
            return precision;
        }
    }
}
