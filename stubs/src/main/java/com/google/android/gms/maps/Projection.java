// Stand-in for Google Play services' Projection (no renderer here): Web-Mercator maths for one camera and view size,
// 256 * 2^zoom pixels for 360 degrees of longitude, the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world;
    private final double left;
    private final double top;
    private final int width;
    private final int height;

    /**
     * This stub has no bearing or tilt, so north is always up, whereas the real projection follows
     * the renderer's rotated or tilted camera.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        world = worldSize(zoom);
        this.width = width;
        this.height = height;
        left = x(target.longitude, world) - width / 2.0;
        top = y(target.latitude, world) - height / 2.0;
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(left + point.x, top + point.y, world);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude, world) - left), (int) Math.round(y(location.latitude, world) - top));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(latLng(left, top + height, world), latLng(left + width, top, world)));
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    private static double x(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    private static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static LatLng latLng(double x, double y, double world) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360.0 - 180.0);
    }
}
