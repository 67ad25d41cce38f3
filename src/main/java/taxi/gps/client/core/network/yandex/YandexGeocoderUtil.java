/*
 * Post-processing helpers for geocoder output: one drops results that are both vague in precision
 * and only a locality, the other turns a space-separated coordinate string into a Position.
 * filterAutocompleteResults returns null for an empty source list but can return an empty list
 * when every item is dropped; extractPosition returns null when the string is empty or has no
 * space.
 */
package taxi.gps.client.core.network.yandex;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse.GeoObject;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse.Result;
import taxi.gps.client.core.util.CollectionUtil;

/**
 * Утилиты для обработки данных от Yandex Geocoder
 * 
 * 
 */
public class YandexGeocoderUtil {

    private YandexGeocoderUtil() {

    }

    /**
     * Фильтрует результат: отбрасывает объекты с precision=other и
     * kind=locality.
     * 
     * @param sourceList
     *            входной список
     * @return null, если входной список пуст
     */
    public static List<Result> filterAutocompleteResults(List<Result> sourceList) {
        List<Result> resultList = null;

        if (CollectionUtil.isEmpty(sourceList)) {
            resultList = null;
        } else {
            resultList = new ArrayList<Result>();
            for (Result r : sourceList) {
                GeoObject geoObject = r.getGeoObject();
                // Results lacking a geo object or its metadata are dropped rather than kept.
                if (geoObject != null && geoObject.getMetaDataProperty() != null) {
                    // A result is dropped only when both hold: precision other and kind locality,
                    // compared ignoring case. For example precision other with kind street is
                    // kept, as is precision exact with kind locality.
                    if (!(YandexGeocoder.PRECISION_OTHER.equalsIgnoreCase(geoObject.getMetaDataProperty()
                            .getGeocoderMetaData().getPrecision()) && YandexGeocoder.KIND_LOCALITY
                            .equalsIgnoreCase(geoObject.getMetaDataProperty().getGeocoderMetaData().getKind()))) {
                        resultList.add(r);
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * 
     * @param pointPos
     *            в формате, 20.444 31.01
     * @return
     */
    public static Position extractPosition(String pointPos) {
        Position position = null;

        if (!TextUtils.isEmpty(pointPos)) {
            // Input is longitude then latitude: "20.444 31.01" gives lng 20.444 and lat 31.01,
            // which are passed to Position as (lat, lng), so the order swaps here. Only the first
            // space splits the text, and a non-numeric part makes parseDouble throw
            // NumberFormatException.
            if (pointPos.indexOf(" ") != -1) {
                int index = pointPos.indexOf(" ");
                double lng = Double.parseDouble(pointPos.substring(0, index));
                double lat = Double.parseDouble(pointPos.substring(index + 1));
                position = new Position(lat, lng);
            }
        }
        return position;
    }

}
