// Stand-in for the maps utility library's GeoJsonFeature (the library can't be had here): one feature's properties (as
// text), its point if its geometry is a Point, and the style its marker gets.
package com.google.maps.android.geojson;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

public class GeoJsonFeature {
    private final Map<String, String> properties;
    final LatLng point;
    GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();

    GeoJsonFeature(Map<String, String> properties, LatLng point) {
        this.properties = properties;
        this.point = point;
    }

    /** The property's value as text, or null when the feature has no such property. */
    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setPointStyle(GeoJsonPointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
