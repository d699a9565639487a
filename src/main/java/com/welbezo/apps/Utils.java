/*
 * Static fields shared app-wide: a selected bitmap, an image path and a location flag.
 */
package com.welbezo.apps;

import android.graphics.Bitmap;

public class Utils {
    public static Bitmap imageselected;
    public static String imagepath;
    public static boolean isLocation;
}
