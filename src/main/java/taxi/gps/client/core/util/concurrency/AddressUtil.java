/*
 * Filters and shortens android.location.Address data through static helpers. validateAddresses
 * removes invalid entries in place. extractAddress reads the "display_name" extra and hands it to
 * formatAddress, which splits on commas, drops the last segment plus any that isPostalCode or
 * isProvince flags, and rejoins the rest with ", ".
 */
package taxi.gps.client.core.util.concurrency;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.util.CollectionUtil;

public class AddressUtil {

    private AddressUtil() {
        throw new AssertionError("Constructor is now allowed!");
    }

    /**
     * Null or empty input gives "", and input without a comma comes back untrimmed. For "Street 1,
     * Town, 12345, North Region, Country" the loop sees four segments, skips "12345" and "North
     * Region", and returns "Street 1, Town". If every segment is skipped the result is "".
     */
    public static String formatAddress(String fullAddress) {
        String address = "";
        if (!TextUtils.isEmpty(fullAddress)) {
            String[] parts = fullAddress.split(",");
            int count = parts.length;

            if (count > 1) {
                StringBuilder result = new StringBuilder();
                // The last part is dropped; postal codes and provinces are skipped.
                for (int i = 0; i < (count - 1); i++) {
                    String part = parts[i].trim();

                    if (isPostalCode(part) || isProvince(part)) {
                        continue;
                    }

                    if (result.length() == 0) {
                        result.append(part);
                    } else {
                        result.append(", ").append(part);
                    }

                }
                address = result.toString();
            } else {
                return fullAddress;
            }
        }

        return address;
    }

    /**
     * True only when the first five characters are digits, because the first non-digit returns
     * false at once: "12345-678" matches, while "1234" and "A12345" do not.
     */
    public static boolean isPostalCode(String value) {
        boolean postalCode = false;
        if (!TextUtils.isEmpty(value)) {
            int digitCount = 0;
            for (int i = 0; i < value.length(); i++) {
                if (Character.isDigit(value.charAt(i))) {
                    digitCount++;
                    if (digitCount >= 5) {
                        return true;
                    }
                } else {
                    return postalCode;
                }
            }
        }

        return postalCode;
    }

    public static boolean isProvince(String value) {
        return !TextUtils.isEmpty(value) && value.toLowerCase().contains("region");
    }

    /**
     * Removes through the iterator, so the list must support removal, and the same list, not a
     * copy, is returned.
     */
    public static List<Address> validateAddresses(List<Address> addresses) {
        if (!CollectionUtil.isEmpty(addresses)) {
            Iterator<Address> addressIterator = addresses.iterator();
            while (addressIterator.hasNext()) {
                Address address = addressIterator.next();
                if (!isAddressValid(address)) {
                    addressIterator.remove();
                }
            }
        }
        return addresses;
    }

    public static boolean isAddressValid(Address address) {
        return address != null &&
                !TextUtils.isEmpty(address.getCountryCode())
                && !TextUtils.isEmpty(address.getCountryName())
                && !TextUtils.isEmpty(address.getLocality());
    }

    /**
     * Gives "" for a null address, for extras that Extra.isEmpty rejects, or for an empty display
     * name.
     */
    public static final String extractAddress(Address address) {
        String addressString = "";
        if (address != null) {
            Bundle extras = address.getExtras();
            if (!Extra.isEmpty(extras)) {
                String display_name = extras.getString("display_name");

                if (TextUtils.isEmpty(display_name)) {
                    return addressString;
                }
                addressString = AddressUtil.formatAddress(display_name);
            }
        }
        return addressString;
    }

}
