package com.torbenia.jui.Gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * The phone's last known position, read once when built; 0.0 for both values when there is none
 * or the app may not read it.
 */
public class GPS {
    /**
     * Null until some provider has a fix. It is read once in the constructor, so later moves are
     * not seen.
     */
    private Location location;

    public GPS(Activity activity) {
        // Without fine or coarse permission, location stays null and both getters answer 0.0.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The newest fix of all enabled providers wins.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // A provider without a fix gives null and is skipped. With equal times, the earlier
            // provider's fix is kept.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}
