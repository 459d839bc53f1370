/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the address part of a BDLocation.
 * Filled from the platform geocoder (android.location.Geocoder) by LocationClient.
 */
package com.baidu.location;

public final class Address {
    /** The full address line, or null when none is known. */
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
