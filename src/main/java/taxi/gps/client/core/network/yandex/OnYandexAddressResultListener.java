package taxi.gps.client.core.network.yandex;

/**
 * Receives either a found geo object or a not-found signal. It is also what a
 * YandexGetAddressWorker reports to.
 */
public interface OnYandexAddressResultListener extends YandexGetAddressWorker.OnYandexGeAddressListener {
    public void onAddressFound(YandexGeocoderResponse.GeoObject result);

    public void onAddressNotFound();

    @Override
    default void onYandexAddressResultFound(YandexGeocoderResponse.GeoObject result) {
        onAddressFound(result);
    }

    @Override
    default void onYandexAddressResultNotFound() {
        onAddressNotFound();
    }
}
