/*
 * Declares two listener methods: one receives a Place result and the other a String result.
 */
package com.dorvetec.ohbike.googlemapservice.delegate;

import com.google.android.gms.location.places.Place;

/**
 * 当POI搜索到对应的结果时候的回调事件
 */
public interface OnPOISearchResultCallback {
    void OnLocationDetailInformationWithPlaceID(Place s);
    void OnPOIDetailInformationCallback(String s);
}
