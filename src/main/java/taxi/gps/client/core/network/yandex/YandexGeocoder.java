/*
 * Shared constants for building Yandex geocoder queries and reading their results: the format and
 * language that YandexGeocoderRequest appends to each query, and the precision and kind strings
 * compared against a result's metadata.
 */
package taxi.gps.client.core.network.yandex;

/**
 * Yandex Geocoder Http API
 * 
 * 
 * 
 */
public interface YandexGeocoder {
    public static final String FORMAT = "json";
    /** ru-RU - русскоязычные пользователи */
    public static final String LANG = "ru-RU";
    // precision
    public static final String PRECISION_EXACT = "exact";
    public static final String PRECISION_HOUSE = "house";
    public static final String PRECISION_DISTRICT = "district";
    public static final String PRECISION_STREET = "street";
    public static final String PRECISION_LOCALITY = "locality";
    public static final String PRECISION_METRO = "metro";
    public static final String PRECISION_OTHER = "other";
    // metaDataProperty.kind
    public static final String KIND_LOCALITY = "locality";
    public static final String KIND_STREET = "street";
    public static final String KIND_DISTRICT = "district";
    public static final String KIND_METRO = "metro";
    public static final String KIND_HOUSE = "house";

}
