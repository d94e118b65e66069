/*
 * Groups rack-back items into marker clusters on one GoogleMap through a ClusterManager built in
 * the constructor.
 */
package com.dorvetec.ohbike.googlemapservice;

import android.content.Context;

import com.dorvetec.ohbike.googlemapservice.data.OhBikeRackbackItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;

public class GoogleMapClusterMarkerService
{
    private ClusterManager<OhBikeRackbackItem> clusterManager;

    public GoogleMapClusterMarkerService(Context mContext, GoogleMap googleMap)
    {
        clusterManager = new ClusterManager<>(mContext, googleMap);
    }

    public void addItems(Collection<OhBikeRackbackItem> items)
    {
        // cluster() runs right after adding, so new items are grouped immediately.
        clusterManager.addItems(items);
        clusterManager.cluster();
    }
}
