// Stand-in for Google Play services' PatternItem (Play services can't be had here): one stroke piece of a patterned line, in pixels.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
