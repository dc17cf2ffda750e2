// Part of the device stand-in: the platform geocoder answers with the device's configured city
// (system property device.city) for any fix.
package device;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static String city = System.getProperty("device.city");

    /**
     * Gives the configured city for any point and ignores maxResults; the platform Geocoder asks a
     * geocoding service instead.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (city != null && !city.isEmpty()) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(city);
            result.add(address);
        }
        return result;
    }
}
