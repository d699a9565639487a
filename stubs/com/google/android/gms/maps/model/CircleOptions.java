// Stand-in for the Google Maps SDK CircleOptions (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int strokeColor, fillColor;
    private float strokeWidth;

    public CircleOptions center(LatLng c) { center = c; return this; }
    public CircleOptions radius(double r) { radius = r; return this; }
    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
    public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
}
