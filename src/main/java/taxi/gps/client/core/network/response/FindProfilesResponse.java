package taxi.gps.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import taxi.gps.client.core.data.Profile;

/**
 * Ответ на сообщение "FindProfiles": nearby cars.
 */
public class FindProfilesResponse extends BaseResponse {

    @SerializedName("Profiles")
    private List<Profile> profiles;

    public FindProfilesResponse() {
        super();
    }

    /**
     * Valid only when the profile list is present; an error reply has none.
     */
    public boolean isValid() {
        return profiles != null;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }
}
