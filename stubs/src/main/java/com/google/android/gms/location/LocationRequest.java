// Stand-in for Google Play services' LocationRequest (Play services can't be had here): only named by the app, which takes
// its fixes from android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
}
