/*
 * Tariff kinds with ids 20 to 23 and display string resources; both finders throw on a miss
 * instead of returning a fallback constant.
 */
package taxi.gps.client.core.enums;

import android.content.res.Resources;
import android.text.TextUtils;

import taxi.gps.client.core.R;

public enum TariffEnum {
    ORDER(20, R.string.tariff_reservation), CITY(21, R.string.tariff_in_city), OUTCITY(22, R.string.tariff_out_city),
    WAIT(23, R.string.tariff_waiting);

    private final int resString;
    private final int id;

    public int getId() {
        return id;
    }

    public int getStringRes() {
        return resString;
    }

    /**
     * Takes the id first and the resource second, matching the constant declarations above.
     */
    TariffEnum(int id, int resString) {
        this.resString = resString;
        this.id = id;
    }

    public static TariffEnum findById(int id) {
        for (TariffEnum s : TariffEnum.values()) {
            if (s.getId() == id) {
                return s;
            }
        }

        // Any id outside 20 to 23 ends here with an IllegalStateException.
        throw new IllegalStateException("Unknown tarrif by id = " + id);
    }

    /**
     * A null or empty name throws IllegalArgumentException; otherwise the name must equal a
     * tariff's text from the passed Resources, or IllegalStateException follows.
     */
    public static TariffEnum findByName(String name, Resources res) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("'name' cannot be empty!");
        }

        for (TariffEnum t : TariffEnum.values()) {
            if (name.equals(res.getString(t.getStringRes()))) {
                return t;
            }
        }

        throw new IllegalStateException("Unknown Tariff by name "+name);
    }
}
