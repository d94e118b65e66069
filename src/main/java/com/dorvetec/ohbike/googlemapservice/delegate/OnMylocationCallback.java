/*
 * Declares one listener method that receives the new position.
 */
package com.dorvetec.ohbike.googlemapservice.delegate;

import com.google.android.gms.maps.model.LatLng;

/**
 * 当用户地址变化时候的回调事件
 */
public interface OnMylocationCallback {
    void mylocationHaveChanged(LatLng location);
}
