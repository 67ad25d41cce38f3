package taxi.gps.client.core.util;

import com.google.gson.Gson;

/**
 * One shared Gson instance. Fields are serialized by their @SerializedName; @Expose is not
 * used as a filter, because it marks only fields that are not part of the JSON.
 */
public final class GsonUtil {

    private static final Gson sGson = new Gson();

    private GsonUtil() {
        throw new AssertionError("Constructor is not allowed!");
    }

    public static String toJson(final Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(final String json, final Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }
}
