/*
 * Stand-in for the Yandex Geocoder HTTP API 1.x (https://geocode-maps.yandex.ru/1.x/), not part
 * of the app: answers from the small address table of stubs/seed.json, in the JSON shape that
 * YandexGeocoderResponse reads. Served by StubServer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Forward (text) and reverse ("lng,lat") geocoding over a table of Address objects
 * ({"Description": .., "Position": {"Latitude": .., "Longtitude": ..}}).
 */
final class Geocoder {

    private static final Pattern POINT = Pattern.compile("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*");
    private static final String CITY = "Беларусь, Минск, ";

    private final JsonArray table;

    Geocoder(JsonArray table) {
        this.table = table;
    }

    JsonObject address(int index) {
        return table.get(index).getAsJsonObject().deepCopy();
    }

    /**
     * A point query gives the nearest addresses first; a text query gives the addresses whose
     * full text contains every word of it. At most {@code results} items.
     */
    JsonObject answer(String geocode, int results) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) {
            found.add(e.getAsJsonObject());
        }
        Matcher m = POINT.matcher(geocode);
        if (m.matches()) {
            double lng = Double.parseDouble(m.group(1));
            double lat = Double.parseDouble(m.group(2));
            found.sort(Comparator.comparingDouble(a -> distance(a.getAsJsonObject("Position"), lat, lng)));
        } else {
            String[] words = geocode.toLowerCase(Locale.ROOT).replaceFirst("^[\\s,]+", "").split("[\\s,]+");
            // A query with no words finds nothing.
            found.removeIf(a -> {
                String text = (CITY + a.get("Description").getAsString()).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (w.isEmpty() || !text.contains(w)) {
                        return true;
                    }
                }
                return false;
            });
        }
        JsonArray members = new JsonArray();
        for (JsonObject a : found.subList(0, Math.min(results, found.size()))) {
            members.add(featureMember(a));
        }
        return wrap("response", wrap("GeoObjectCollection", wrap("featureMember", members)));
    }

    private static JsonObject featureMember(JsonObject address) {
        String name = address.get("Description").getAsString();
        JsonObject position = address.getAsJsonObject("Position");
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "house");
        meta.addProperty("text", CITY + name);
        meta.addProperty("precision", "exact");
        JsonObject point = new JsonObject();
        point.addProperty("pos", position.get("Longtitude").getAsDouble() + " " + position.get("Latitude").getAsDouble());
        JsonObject geoObject = wrap("metaDataProperty", wrap("GeocoderMetaData", meta));
        geoObject.addProperty("name", name);
        geoObject.addProperty("description", "Минск, Беларусь");
        geoObject.add("Point", point);
        return wrap("GeoObject", geoObject);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /**
     * Rough distance in degrees of latitude, enough to order nearby places.
     */
    static double distance(JsonObject position, double lat, double lng) {
        double dLat = position.get("Latitude").getAsDouble() - lat;
        double dLng = (position.get("Longtitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }
}
