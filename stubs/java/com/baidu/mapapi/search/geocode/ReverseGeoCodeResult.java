/* Stand-in for the Baidu geocoder's reverse lookup result. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    private final LatLng location;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(LatLng location, AddressComponent addressDetail) {
        this.location = location;
        this.addressDetail = addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /**
     * The SDK's component also has province and city fields, which are missing here.
     */
    public static class AddressComponent {
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }
}
