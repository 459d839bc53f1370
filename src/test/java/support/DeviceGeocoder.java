package support;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoding service: Robolectric has none, so places the launcher or a test gives the device
 * answer the platform Geocoder (a city name to its centre, a coordinate to the nearest city).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final Map<String, double[]> places = new LinkedHashMap<>();
    /** Coordinate lookups so far. */
    public static int lookups;

    /** Makes a city known to the device, under its full name (e.g. "北京市"). */
    public static void place(String city, double latitude, double longitude) {
        places.put(city, new double[]{latitude, longitude});
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        lookups++;
        List<Address> result = new ArrayList<>();
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            double d = Math.hypot(e.getValue()[0] - latitude, e.getValue()[1] - longitude);
            if (d < best) {
                best = d;
                nearest = e.getKey();
            }
        }
        if (nearest != null && best < 1) {
            result.add(address(nearest, latitude, longitude));
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> result = new ArrayList<>();
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            if (e.getKey().startsWith(name) && result.size() < maxResults) {
                result.add(address(e.getKey(), e.getValue()[0], e.getValue()[1]));
            }
        }
        return result;
    }

    private static Address address(String city, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setAddressLine(0, city + "中心");
        return a;
    }
}
