/*
 * Orders profiles by ascending distance to the client. Null profiles sort after every non-null
 * one, and two nulls or two equal distances compare as 0.
 */
package taxi.gps.client.core.util.comparator;

import java.io.Serializable;
import java.util.Comparator;

import taxi.gps.client.core.data.Profile;

public class ProfileDistanceComparator implements Comparator<Profile>, Serializable {

    private static final long serialVersionUID = -1L;

    @Override
    public int compare(Profile profile1, Profile profile2) {
        int leftDistance, rightDistance;

        if (profile1 == null && profile2 == null) {
            return 0;
        }

        if (profile1 == null && profile2 != null) {
            return 1;
        }

        if (profile1 != null && profile2 == null) {
            return -1;
        }

        leftDistance = profile1.getDistanceToClient();
        rightDistance = profile2.getDistanceToClient();

        // Comparing instead of subtracting cannot overflow. For example, distances 500 and 120
        // return 1, so the profile at 120 sorts first.
        return leftDistance == rightDistance ? 0 : leftDistance > rightDistance ? 1 : -1;
    }
}
