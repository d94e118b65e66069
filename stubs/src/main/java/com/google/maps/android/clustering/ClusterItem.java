// Stand-in for the maps utility library's ClusterItem (the library can't be had here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
