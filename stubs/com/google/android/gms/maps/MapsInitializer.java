// Stand-in for the Google Maps SDK MapsInitializer (the real SDK needs Google Play services on the device).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static int initialize(Context context) { return 0; }
}
