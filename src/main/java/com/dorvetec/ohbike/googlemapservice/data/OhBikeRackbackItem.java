/*
 * Wraps a position and a string identifier as a map-clustering item; the position is returned to
 * the clustering library, and the identifier is exposed for looking up the item afterwards.
 */
package com.dorvetec.ohbike.googlemapservice.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class OhBikeRackbackItem implements ClusterItem {
    private LatLng mPosition;
    private String uniqueId;

    public OhBikeRackbackItem(LatLng latLng,String uniqueId) {
        mPosition = latLng;
        this.uniqueId = uniqueId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
