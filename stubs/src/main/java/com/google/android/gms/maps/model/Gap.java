// Stand-in for Google Play services' Gap (Play services can't be had here): a blank piece of a patterned line.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
