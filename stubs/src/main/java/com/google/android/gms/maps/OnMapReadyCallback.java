// Stand-in for Google Play services' OnMapReadyCallback (Play services can't be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
