/*
 * Runs one HTTP call described by a RequestParam and delivers the outcome through a Message. On
 * success, obj holds the response class parsed from the "Data" member of the JSON envelope. On
 * failure, obj holds a new empty instance of that class with an Error set. run checks
 * connectivity, sets headers and timeouts, maps RequestType to a method, writes a JSON body for
 * POST and PUT, and requires status 200 and ErrorCode 0. Failures also go through logErrFlurry,
 * and the static helpers build URLs and convert strings and streams.
 */
package taxi.gps.client.core.api2;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import taxi.gps.client.core.ConfigUtil;
import taxi.gps.client.core.Flurry;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.response.BaseResponse;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.GsonUtil;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.StringUtil;

public class HttpRequest<T extends BaseResponse> implements Runnable {

    public static final String REQUEST__GET_ORDERS = "GetSubmittedOrders";
    public static final String REQUEST__CHECK_DRIVER_ORDER_STATUS = "CheckOrderStatus";
    public static final String REQUEST__CHECK_CLIENT_ORDER_STATUS = "CheckCurrentOrder";


    protected static final String POST_REQUEST = "POST";
    public static final String GET_REQUEST = "GET";
    public static final String PUT_REQUEST = "PUT";

    public static final String CONTENT_TYPE_APP_JSON = "application/json";
    private static final String HEADER_OS = "os";
    private static final String HEADER_LOCALE = "locale";
    private static final String HEADER_VERSION = "version";
    private static final String HEADER_CONTENT_TYPE = "Content-type";


    /**
     * Read once, when the class is loaded; getUrl prefixes every path with this value.
     */
    public static final String SERVER_URL = ConfigUtil.ENV.getUrl();

    /**
     * mMessage to return
     */
    private final Message mMessage;


    /**
     * Sixty seconds, used for both the connect timeout and the read timeout.
     */
    protected static final int TIMEOUT = 60 * 1000;
    private static final String HEADER_CONTENT_TYPE_VALUE = "application/json";

    /**
     * run and finishWithError dereference this without a check, so it must be non-null.
     */
    private final RequestParam<T> mParam;


    public enum RequestType {
        POST, GET, PUT
    }


    public HttpRequest(Message message, RequestParam<T> params) {
        this.mMessage = message;
        this.mParam = params;
        if (mParam != null && !mParam.isValid()) {

        }
    }


    @Override
    public void run() {

        String url;
        String requestBody = "";

        // With no connectivity, the message carries an empty response with NO_INTERNET, and no
        // connection is opened.
        if (!DeviceUtil.isInternetAvailable()) {
            finishWithError(Error.NO_INTERNET);
            return;
        }

        url = mParam.getUrl();

        if (TextUtils.isEmpty(url)) {

        }

        // This flag picks the connection cast used for the method, status and disconnect. The
        // check is case-sensitive, so only a lowercase "https" prefix counts.
        boolean isHttps = url.startsWith("https");


        URLConnection urlConnection = null;

        try {
            // create connection
            URL urlToRequest = new URL(url);
            urlConnection = urlToRequest.openConnection();

            this.setRequestTimeout(urlConnection, TIMEOUT);
            urlConnection.setRequestProperty("Content-Encoding", "UTF-8");
            urlConnection.setRequestProperty(HEADER_LOCALE, mParam.locale);
            urlConnection.setRequestProperty(HEADER_OS, "Android");
            urlConnection.setRequestProperty(HEADER_VERSION, String.valueOf(mParam.version));
            urlConnection.setRequestProperty(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_VALUE);

            urlConnection.setDoInput(true);

            boolean hasBody = false;

            final String requestMethod;
            // A null type matches no branch and ends up as POST with no body and no output
            // enabled.
            if (RequestType.GET == mParam.getType()) {
                requestMethod = GET_REQUEST;
            } else if (RequestType.POST == mParam.getType()) {
                requestMethod = POST_REQUEST;
                urlConnection.setDoOutput(true);
                hasBody = true;
            } else if (RequestType.PUT == mParam.getType()) {
                requestMethod = PUT_REQUEST;
                urlConnection.setDoOutput(true);
                hasBody = true;
            } else {
                requestMethod = POST_REQUEST;
            }

            // The method must be set before getOutputStream, because opening the output stream
            // connects, and setting the method after that throws.
            if (isHttps) {
                ((HttpsURLConnection) urlConnection).setRequestMethod(requestMethod);
            } else {
                ((HttpURLConnection) urlConnection).setRequestMethod(requestMethod);
            }

            if (hasBody) {
                // The body is the Gson JSON of the request object. It is also kept in requestBody
                // so failures can log it.
                requestBody = GsonUtil.toJson(mParam.getRequest());

                L.verbose("HttpRequest. Url : [%s], Body : [%s]", url, requestBody);
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(requestBody);
                out.close();
            }

            // The output stream has already connected for POST and PUT; connect has no further
            // effect once connected.
            urlConnection.connect();

            int responseCode = -1;
            if (isHttps) {
                responseCode = ((HttpsURLConnection) urlConnection).getResponseCode();
            } else {
                responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            }


            // Only status 200 counts as success. For example, 201 or 204 is logged with the body
            // and reported as UNKNOWN.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logErrFlurry(mParam.getUrl(), requestBody, new IllegalStateException("Invalid http status code = " + responseCode));
                finishWithError(Error.UNKNOWN);
                return;
            }

            InputStream inputStream = urlConnection.getInputStream();
            String responseString = readInputStreamAsString(inputStream);
            L.verbose("HttpRequest. Url : [%s], Response :[%s]", mParam.getUrl(), responseString);

            // The expected envelope is {"ErrorCode": 0, "Data": {...}}. A missing key or bad JSON
            // throws JSONException, which is caught below as UNKNOWN.
            JSONObject json = new JSONObject(responseString);

            int errorCode = json.getInt("ErrorCode");
            if (errorCode == 0) {
                T baseResponse = GsonUtil.fromJson(json.getJSONObject("Data").toString(), mParam.getClazz());

                // check if target thread is alive
                if (Looper.getMainLooper().getThread().isAlive() && mMessage.getTarget() != null) {
                    mMessage.obj = baseResponse;

                    // send message
                    mMessage.sendToTarget();

                    return;
                }
            } else {
                // A non-zero ErrorCode from the server is mapped to an Error and sent with an
                // empty response.
                finishWithError(Error.findByCode(errorCode));
            }

        } catch (IOException e) {
            // handler error

            e.printStackTrace();

            // Only a refused connection (ConnectException) reports SERVER_NOT_RESPOND. Other I/O
            // failures, such as a read timeout, report UNKNOWN.
            if (e instanceof ConnectException) {
                Flurry.ERR_SERVER_NOT_RESPOND.logEvent();
                finishWithError(Error.SERVER_NOT_RESPOND);
            } else {
                finishWithError(Error.UNKNOWN);
            }
        } catch (Exception e) {
            logErrFlurry(mParam.getUrl(), requestBody, e);
            e.printStackTrace();

            finishWithError(Error.UNKNOWN);
        } finally {

            if (urlConnection != null) {
                if (isHttps) {
                    ((HttpsURLConnection) urlConnection).disconnect();
                } else {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        }
    }

    /**
     * Sends one ERR_HTTP analytics event with the URL, the request body, the exception message and
     * the stack trace as text.
     */
    private static void logErrFlurry(final String url, final String request, final Throwable e) {
        Flurry.ERR_HTTP
                .append("url", url)
                .append("request", request)
                .append("message", e.getMessage())
                .append("stacktrace", StringUtil.fromException(e))
                .logEvent();
    }


    /**
     * Needs an accessible no-argument constructor on the response class. If reflection fails, the
     * error is logged and null is returned.
     */
    protected final T getEmptyResponse() {

        T result = null;
        try {
            result = mParam.getClazz().newInstance();
        } catch (InstantiationException e) {
            logErrFlurry(mParam.getUrl(), "", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            logErrFlurry(mParam.getUrl(), "", e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * If the empty response cannot be created, the message is still sent with obj unchanged.
     */
    private void finishWithError(Error error) {
        T response = getEmptyResponse();

        // Nothing is delivered once the main thread has died.
        if (!Looper.getMainLooper().getThread().isAlive()) {
            return;
        }

        if (response != null) {
            response.setError(error);
            mMessage.obj = response;
        }

        try {
            mMessage.sendToTarget();
        } catch (NullPointerException e) {
            logErrFlurry(mParam.getUrl(), "", e);
            e.printStackTrace();
        }
    }

    public static final String getUrl(final String url) {
        // Plain concatenation, so a path such as REQUEST__GET_ORDERS is appended straight after
        // SERVER_URL.
        return SERVER_URL.concat(url);
    }

    private final void setRequestTimeout(final URLConnection urlConnection, final int timeout) {
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
    }

 
    public static InputStream fromString(final String string) {
        InputStream inputStream = null;

        try {
            // Null or empty input returns null, not an empty stream.
            if (!TextUtils.isEmpty(string)) {
                inputStream = new ByteArrayInputStream(string.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            ;
        }


        return inputStream;
    }

    /**
     * Reads all bytes first and decodes once as UTF-8, so multi-byte characters are never split.
     * The stream is not closed here.
     */
    public static String readInputStreamAsString(final InputStream stream) throws IOException {
        BufferedInputStream reader = new BufferedInputStream(stream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int ch = reader.read();
        while (ch != -1) {
            byteArrayOutputStream.write((byte) ch);
            ch = reader.read();
        }

        return byteArrayOutputStream.toString("UTF-8");
    }

    /**
     * Holds everything run needs: the target URL, the method, the body object, the class to parse
     * "Data" into, and the values for the locale and version headers.
     */
    public static final class RequestParam<T> {

        private final String url;
        private final RequestType type;
        private final BaseRequest request;
        private final Class<T> clazz;
        private final String locale;
        /**
         * Sent as the "version" header in decimal text.
         */
        private int version;

        public RequestParam(final String url, final RequestType type, final BaseRequest request, final Class<T> clazz, final String locale, int version) {
            this.url = url;
            this.type = type;
            this.request = request;
            this.clazz = clazz;
            this.locale = locale;
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public RequestType getType() {
            return type;
        }

        public BaseRequest getRequest() {
            return request;
        }

        public Class<T> getClazz() {
            return clazz;
        }

        public final boolean isValid() {

            // Checks only the URL, class and type. The request body and the locale may still be
            // null.
            return !TextUtils.isEmpty(url) && clazz != null && type != null;
        }
    }

}
