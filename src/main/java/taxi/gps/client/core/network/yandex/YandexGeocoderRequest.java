/*
 * Builds the query string for a Yandex geocoder request from either a coordinate point or a
 * free-text query, with optional centre and span hints. The result starts with "?" and has no base
 * address; YandexGeocoderWorker prepends that. ll and spn are read when getUrlRequest runs, so
 * setters called before then take effect.
 */
package taxi.gps.client.core.network.yandex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Yandex Geocoder Http API
 * 
 * 
 */
public class YandexGeocoderRequest implements YandexGeocoder {
    /**
     * A point query leaves queryString empty; getUrlRequest chooses the branch by whether query is
     * null, so that empty string is not used here.
     */
    public YandexGeocoderRequest(GeoPoint query) {
        super();
        this.query = query;
        this.queryString = "";
    }

    /**
     * A text query leaves the point null, which makes getUrlRequest URL-encode this string as the
     * geocode value.
     */
    public YandexGeocoderRequest(String query) {
        super();
        this.queryString = query;
        this.query = null;
    }

    private final GeoPoint query;
    private final String queryString;
    /**
     * определяет точку, относительно которой будет производиться поиск
     */
    private GeoPoint ll;
    /**
     * область охвата результатов геокодирования
     */
    private GeoPoint spn;
    /**
     * Количество возвращаемых результатов в ответе.
     */
    private static final int MAX_RESULTS = 5;

    public GeoPoint getLl() {
        return ll;
    }

    public void setLl(GeoPoint ll) {
        this.ll = ll;
    }

    public GeoPoint getSpn() {
        return spn;
    }

    public void setSpn(GeoPoint spn) {
        this.spn = spn;
    }

    /**
     * Получаеи http строку запроса
     */
    public String getUrlRequest() {
        // For a text query "Moscow" with no ll or spn the result is
        // ?format=json&lang=ru-RU&geocode=Moscow&results=5; the capacity of 40 is only an initial
        // size and grows as needed.
        StringBuilder urlBuilder = new StringBuilder(40);
        {
            urlBuilder.append("?");
            urlBuilder.append("format=").append(FORMAT);
            urlBuilder.append("&lang=").append(LANG);

            // rspn=1 is appended once if either hint is set; with only ll set the string gains
            // &ll=lng,lat and then &rspn=1.
            boolean rspnEnabled = false;
            if (this.ll != null) {
                rspnEnabled = true;
                urlBuilder.append("&ll=").append(this.ll.toString());
            }
            if (this.spn != null) {
                rspnEnabled = true;
                urlBuilder.append("&spn=").append(this.spn.toString());
            }
            if (rspnEnabled) {
                urlBuilder.append("&rspn=1");
            }

            if (this.query == null) {
                try {
                    urlBuilder.append("&geocode=").append(URLEncoder.encode(this.queryString, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // A point query is written as lng,lat without URL encoding, since
                // GeoPoint.toString yields only digits, signs, dots and a comma.
                urlBuilder.append("&geocode=").append(query.toString());
            }

            urlBuilder.append("&results=").append(MAX_RESULTS);
        }

        return urlBuilder.toString();
    }

    /**
     * Coordinate pair whose toString puts longitude first, so GeoPoint(37.6, 55.7) becomes
     * "37.6,55.7", the form used for ll, spn and a point geocode.
     */
    public static class GeoPoint {
        public GeoPoint(double lng, double lat) {
            super();
            this.lng = lng;
            this.lat = lat;
        }

        private final double lng;
        // широта
        private final double lat;

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }

        @Override
        public String toString() {
            // String.valueOf uses Java's default double form, so a small span such as 0.0001 is
            // written as 1.0E-4.
            return String.valueOf(this.lng).concat(",").concat(String.valueOf(this.lat));
        }
    }
}
