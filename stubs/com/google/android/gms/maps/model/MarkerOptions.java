// Stand-in for the Google Maps SDK MarkerOptions (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }
    public LatLng getPosition() { return position; }
}
