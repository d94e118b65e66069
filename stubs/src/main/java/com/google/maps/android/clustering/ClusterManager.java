// Stand-in for the maps utility library's ClusterManager (the library can't be had here): cluster() puts the items on the
// map, grouping those within one 100 px grid cell at the current camera; a group of 4 or more is one marker titled with
// its size at the group's mean position, smaller groups show each item.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> {
    private static final int GRID_SIZE = 100;
    private static final int MIN_CLUSTER_SIZE = 4;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void cluster() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        Projection projection = map.getProjection();
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            Point p = projection.toScreenLocation(item.getPosition());
            String cell = Math.floorDiv(p.x, GRID_SIZE) + "_" + Math.floorDiv(p.y, GRID_SIZE);
            if (!cells.containsKey(cell)) {
                cells.put(cell, new ArrayList<T>());
            }
            cells.get(cell).add(item);
        }
        for (List<T> group : cells.values()) {
            if (group.size() < MIN_CLUSTER_SIZE) {
                for (T item : group) {
                    markers.add(map.addMarker(new MarkerOptions().position(item.getPosition())));
                }
                continue;
            }
            double lat = 0, lng = 0;
            for (T item : group) {
                lat += item.getPosition().latitude / group.size();
                lng += item.getPosition().longitude / group.size();
            }
            markers.add(map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(String.valueOf(group.size()))));
        }
    }
}
