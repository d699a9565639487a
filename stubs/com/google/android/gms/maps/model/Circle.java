// Stand-in for the Google Maps SDK Circle (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class Circle {
    LatLng center;
    final double radius;

    public Circle(LatLng center, double radius) { this.center = center; this.radius = radius; }

    public void setCenter(LatLng center) { this.center = center; }
}
