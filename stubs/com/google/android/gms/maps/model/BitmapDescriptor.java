// Stand-in for the Google Maps SDK BitmapDescriptor (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
}
