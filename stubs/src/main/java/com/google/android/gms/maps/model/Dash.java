// Stand-in for Google Play services' Dash (Play services can't be had here): a drawn piece of a patterned line.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
