// Stand-in for Google Play services' ConnectionResult (Play services can't be had here): the stand-in client never fails to
// connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
