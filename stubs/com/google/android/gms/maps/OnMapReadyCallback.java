// Stand-in for the Google Maps SDK callback (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
