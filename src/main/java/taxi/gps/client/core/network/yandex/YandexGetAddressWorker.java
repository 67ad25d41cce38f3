/*
 * Turns one geocoder lookup into a single found or not-found call on a listener, choosing a result
 * by the required precision. start launches a YandexGeocoderWorker on a cached executor with a
 * message bound to mCallback, whose onUiThread receives the parsed response. cancel only sets a
 * flag that the callback checks, so the network request itself still runs to the end. isStarted
 * makes the object single use: a second start does nothing.
 */
package taxi.gps.client.core.network.yandex;

import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse.GeoObject;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse.MetaDataProperty;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse.Result;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Класс для получения расшифровки адреса. Устанавливается в {@link Precision} в
 * зависимости от требования к точности. Прочие параметры запроса
 * устанавливаются в {@link #mRequest}. Класс однократного использования
 * 
 * 
 */
public class YandexGetAddressWorker {
    private final YandexGeocoderRequest mRequest;
    private final OnYandexGeAddressListener mListener;
    /**
     * Set once by start and never reset, so a worker runs at most one lookup.
     */
    private boolean isStarted;
    /**
     * Once set it is never cleared; any response arriving afterwards is dropped without a listener
     * call.
     */
    private boolean isCanceled;
    private final Precision precision;

    public YandexGetAddressWorker(YandexGeocoderRequest request, OnYandexGeAddressListener l, Precision precision) {
        mRequest = request;
        mListener = l;
        this.precision = precision;
    }

    private final UICallback<YandexGeocoderResponse> mCallback = new UICallback<YandexGeocoderResponse>() {

        @Override
        public void onUiThread(YandexGeocoderResponse result) {
            // A cancelled worker tells its listener nothing.
            if (isCanceled) {
                return;
            }
            // A null result, such as a failure message from YandexGeocoderWorker with no response
            // attached, and a response carrying an error code both end as not found.
            if (result == null || !result.noError()) {
                mListener.onYandexAddressResultNotFound();
                return;
            }

            List<Result> results = YandexGeocoderUtil.filterAutocompleteResults(result
                    .getResponse().getGeoObjectCollection().getResults());
            // A list left empty after filtering also ends as not found.
            if (CollectionUtil.isEmpty(results)) {
                mListener.onYandexAddressResultNotFound();
                return;
            }

            GeoObject exceactPrecision = null;
            GeoObject streetPrecision = null;
            GeoObject otherPrecision = null;

            // The scan stops at the first exact result; before that, the last street and last
            // other results seen are kept. For [street A, other B, street C, exact D] the picks
            // are D, C and B. Precision is compared case-sensitively here, unlike in the filter.
            for (Result yandexRes : results) {
                if (yandexRes == null || yandexRes.getGeoObject() == null 
                		|| yandexRes.getGeoObject().getMetaDataProperty() == null)
                    continue;

                MetaDataProperty property = yandexRes.getGeoObject().getMetaDataProperty();

                if (property.getGeocoderMetaData() == null)
                	continue;

                if (YandexGeocoder.PRECISION_EXACT.equals(property.getGeocoderMetaData().getPrecision())) {
                	//в этом случае результат идеален
                    exceactPrecision = yandexRes.getGeoObject();
                    break;
                } else if (YandexGeocoder.PRECISION_STREET.equals(property.getGeocoderMetaData().getPrecision())) {
                    streetPrecision = yandexRes.getGeoObject();
                }
                if (YandexGeocoder.PRECISION_OTHER.equals(property.getGeocoderMetaData().getPrecision())) {
                    otherPrecision = yandexRes.getGeoObject();
                }
            }
            // Each level accepts the picks above it in order: HIGH needs exact, MEDIUM falls back
            // to street, LOW further to other. Results with house, district, locality or metro
            // precision are never chosen.
            switch (precision) {
				case HIGH:
					if (exceactPrecision != null) {
		                notifyResultFound(exceactPrecision);
		                return;
		            } else {
		            	mListener.onYandexAddressResultNotFound();
		            	return;
		            }
				case MEDIUM:
					if (exceactPrecision != null) {
		                notifyResultFound(exceactPrecision);
		                return;
		            } else if (streetPrecision != null) {
		                notifyResultFound(streetPrecision);
		                return;
		            } else {
		            	mListener.onYandexAddressResultNotFound();
		            	return;
		            }
				case LOW:
					if (exceactPrecision != null) {
		                notifyResultFound(exceactPrecision);
		                return;
		            } else if (streetPrecision != null) {
		                notifyResultFound(streetPrecision);
		                return;
		            } else if (otherPrecision != null) {
		                notifyResultFound(otherPrecision);
		                return;
		            } else {
		            	mListener.onYandexAddressResultNotFound();
		            	return;
		            }
				// Each declared constant returns inside its own case, so no current value reaches
				// default, and default makes no listener call.
				default:
					break;
            }
        }

        private void notifyResultFound(GeoObject go) {
            // о результате
            mListener.onYandexAddressResultFound(go);
        }
    };
    
    public enum Precision{
    	LOW,//любой адрес
    	MEDIUM,//четко привязанный к точке или ближайшей улице
    	HIGH,//четко привязанный к точке
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            YandexGeocoderWorker worker = new YandexGeocoderWorker(
                    AbstractApplication.buildUiMessage(mCallback), mRequest);
            AsyncExecutor.startTaskInCached(worker);
        }
    }

    /**
     * Cancelling before start does not stop start from sending the request; it only suppresses the
     * listener calls.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * A caller implements this pair; at most one of the two methods is called for each worker, and
     * neither is called after cancel.
     */
    public static interface OnYandexGeAddressListener {
        public void onYandexAddressResultFound(GeoObject result);

        public void onYandexAddressResultNotFound();

    }
}
