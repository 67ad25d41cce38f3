/*
 * Runnable that performs one Yandex geocoder lookup over HTTPS and reports back through a Message.
 * It checks connectivity, appends the request's query string to the base path, reads the body and
 * parses the JSON into YandexGeocoderResponse. On success the response goes into message.obj
 * before sending; each failure path sends the message through finishWithError without setting obj,
 * and the error value passed there is not placed in the message.
 */
package taxi.gps.client.core.network.yandex;

import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.L;

/**
 * Стандартный воркер для работы с Yandex Geocoder и парсинга ответа в
 * {@link YandexGeocoderResponse}
 * 
 * 
 */
public class YandexGeocoderWorker implements Runnable {
    private final Message message;
    private final YandexGeocoderRequest request;

    public YandexGeocoderWorker(Message message, YandexGeocoderRequest request) {
        super();
        this.message = message;
        this.request = request;
    }

    @Override
    public void run() {
        if (!DeviceUtil.isInternetAvailable()) {
            finishWithError(Error.NO_INTERNET);
        } else {
            String urlRequest = request.getUrlRequest();

            HttpsURLConnection conn = null;

            try {
                // getUrlRequest starts with "?", so plain concatenation with the base path gives a
                // complete query URL.
                String url = "https://geocode-maps.yandex.ru/1.x/" + urlRequest;
                L.verbose("YandexGeocoderWorker. Url : [%s]", url);

                conn = (HttpsURLConnection) new URL(url).openConnection();
                // Connecting and reading each wait up to 10 seconds; a timeout raises an
                // IOException subtype and ends in the UNKNOWN failure path.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // Any status other than 200 counts as failure, and the body is not read.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                    String r = HttpRequest.readInputStreamAsString(conn.getInputStream());
                    // An empty body fails before parsing; the return skips the logging below,
                    // while the finally block still disconnects.
                    if (TextUtils.isEmpty(r)) {
                        this.finishWithError(Error.UNKNOWN);
                        return;
                    }
                    // парсинг
                    YandexGeocoderResponse response = GsonUtil.fromJson(r, YandexGeocoderResponse.class);

                    // A null from the parser is treated like an empty body.
                    if (response == null) {
                        finishWithError(Error.UNKNOWN);
                    } else {
                        this.message.obj = response;
                        this.message.sendToTarget();
                    }
                    L.verbose("HttpGoogleApiRequest. Url : [%s], Response :[%s]", url, r);
                } else {
                    finishWithError(Error.UNKNOWN);
                }
            } catch (IOException e) {
                e.printStackTrace();
                finishWithError(Error.UNKNOWN);
            } catch (Exception e) {
                e.printStackTrace();
                finishWithError(Error.UNKNOWN);
            } finally {
                // disconnect runs on every path out of the try, including the early return after
                // an empty body.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void finishWithError(Error error) {
        // TODO: обработать ошибку которая пришла в message
        this.message.sendToTarget();
    }

}
