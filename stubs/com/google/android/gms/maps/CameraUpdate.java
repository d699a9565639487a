// Stand-in for the Google Maps SDK CameraUpdate (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target; // null: keep the current target
    final float zoom;    // NaN: keep the current zoom

    CameraUpdate(LatLng target, float zoom) { this.target = target; this.zoom = zoom; }
}
