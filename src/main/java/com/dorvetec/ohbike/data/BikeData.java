/*
 * Public-field holder: location starts null, outside 0, isBike true, discount 0.0.
 */
package com.dorvetec.ohbike.data;

import com.google.android.gms.maps.model.LatLng;

public class BikeData
{
    public LatLng location = null;
    public int outside = 0;
    public boolean isBike = true;
    public double discount;

}
