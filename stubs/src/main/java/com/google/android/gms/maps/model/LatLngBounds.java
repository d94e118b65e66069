// Stand-in for Google Play services' LatLngBounds (Play services can't be had here): a south-west/north-east box, may cross 180°.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * This stub accepts any corners, whereas the real class throws IllegalArgumentException when
     * northeast lies south of southwest.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        double lng = point.longitude;
        return southwest.longitude <= northeast.longitude
                ? lng >= southwest.longitude && lng <= northeast.longitude
                : lng >= southwest.longitude || lng <= northeast.longitude;
    }

    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360.0 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (southwest.longitude + east) / 2.0);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
