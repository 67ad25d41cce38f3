package taxi.gps.client.core.network.yandex;

/**
 * Receives either a found geo object or a not-found signal.
 */
public interface OnYandexAddressResultListener {
    public void onAddressFound(YandexGeocoderResponse.GeoObject result);

    public void onAddressNotFound();
}
