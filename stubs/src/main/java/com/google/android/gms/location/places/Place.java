// Stand-in for Google Play services' Place (Play services can't be had here): a named place of the stand-in's list; it also
// serves as its own autocomplete prediction (primary text the name, secondary text the address).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements AutocompletePrediction {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = new LatLng(latitude, longitude);
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return name;
    }

    @Override
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return address;
    }

    @Override
    public String getPlaceId() {
        return id;
    }
}
