// Stand-in for the maps utility library's GeoJsonLayer (the library can't be had here): parses a GeoJSON FeatureCollection
// into features; on the map each Point feature is one marker drawn with its point style.
package com.google.maps.android.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only Point geometries get a position and a marker in this stub; the maps utility library also
 * parses and draws lines, polygons and their multi forms.
 */
public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private boolean onMap;

    public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
        this.map = map;
        JSONArray list = geoJson.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.optJSONObject(i);
            if (feature == null) {
                continue;
            }
            Map<String, String> properties = new HashMap<>();
            JSONObject props = feature.optJSONObject("properties");
            for (Iterator<String> keys = props == null ? null : props.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, props.isNull(key) ? null : props.optString(key));
            }
            JSONObject geometry = feature.optJSONObject("geometry");
            JSONArray xy = geometry != null && "Point".equals(geometry.optString("type")) ? geometry.optJSONArray("coordinates") : null;
            features.add(new GeoJsonFeature(properties, xy == null ? null : new LatLng(xy.optDouble(1), xy.optDouble(0))));
        }
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        if (onMap) {
            return;
        }
        onMap = true;
        for (GeoJsonFeature feature : features) {
            if (feature.point != null) {
                GeoJsonPointStyle style = feature.pointStyle;
                markers.add(map.addMarker(new MarkerOptions().position(feature.point).icon(style.icon).title(style.title).snippet(style.snippet)));
            }
        }
    }

    public void removeLayerFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        onMap = false;
    }

    /** The smallest box holding the collection's points, or null when it has none. */
    public LatLngBounds getBoundingBox() {
        // This stub computes the box from the features' points, while the library returns the
        // collection's own bbox member, or null when it has none.
        double south = 90, west = 180, north = -90, east = -180;
        boolean any = false;
        for (GeoJsonFeature feature : features) {
            if (feature.point != null) {
                any = true;
                south = Math.min(south, feature.point.latitude);
                north = Math.max(north, feature.point.latitude);
                west = Math.min(west, feature.point.longitude);
                east = Math.max(east, feature.point.longitude);
            }
        }
        return any ? new LatLngBounds(new LatLng(south, west), new LatLng(north, east)) : null;
    }
}
