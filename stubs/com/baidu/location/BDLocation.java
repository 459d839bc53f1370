/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one fix as LocationClient reports it.
 * The coordinates are the platform's own (android.location), city and address come from the
 * platform geocoder and are null when it knows none.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final Address address;

    BDLocation(double latitude, double longitude, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public Address getAddress() {
        return address;
    }
}
