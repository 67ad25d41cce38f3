package taxi.gps.client.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * City profile from Restore: three tariffs and the border polygon that separates the in-city rate
 * from the out-of-city rate.
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Tarif")
    private Tarif tarif;

    @SerializedName("CargoTarif")
    private Tarif cargoTarif;

    @SerializedName("VipTarif")
    private Tarif vipTarif;

    @SerializedName("Borders")
    private List<Position> borders;

    public Tarif getTarif() {
        return tarif;
    }

    public Tarif getCargoTarif() {
        return cargoTarif;
    }

    public Tarif getVipTarif() {
        return vipTarif;
    }

    public List<Position> getBorders() {
        return borders;
    }
}
