// Stand-in for the Google Maps SDK Marker (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class Marker {
    final LatLng position;

    public Marker(LatLng position) { this.position = position; }
}
