/*
 * Selects the backend environment the app uses: ENV is fixed to RELEASE, and each Env constant
 * carries its base URL, returned by getUrl.
 */
package taxi.gps.client.core;

import android.text.TextUtils;

public class ConfigUtil {
    public static final Env ENV = Env.RELEASE;

    private ConfigUtil() {

    }

    public static enum Env {
        DEV("http://api.cab-backend.example/dev/taxiofworld/"),
        ALFA("http://api.cab-backend.example/alpha/taxiofworld/"),
        BETA("http://api.cab-backend.example/betta/taxiofworld/"),
        RELEASE("https://r.cab-backend.example/alpha/taxiofworld/");

        private String url;

        /**
         * Rejects a null or empty URL, so a bad constant fails as soon as the enum class
         * initializes.
         */
        private Env(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("You must provide not empty 'url'!");
            }
            this.url = url;
        }

        public final String getUrl() {
            return url;
        }
    }
}
