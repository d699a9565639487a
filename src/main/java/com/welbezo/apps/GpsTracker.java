package com.welbezo.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks the user to turn on location services. Home shows it when GPS is off.
 */
public class GpsTracker {

    Context ctx;

    public GpsTracker(Context context) {
        ctx = context;
    }


    // SHOW ALERT THAT OPENS THE LOCATION SETTINGS
    public void showSettingsAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle("GPS settings");
        alert.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }
}
