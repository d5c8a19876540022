package com.ralrito.longjiu_siji.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrito.longjiu_siji.utils.PermissionUtils;

/** The phone's last known position, which the sign-up sends. */
public class LocationUtils {
    public static double longitude;
    public static double latitude;

    /** Takes the newest last known location of the enabled providers, once location is granted. */
    public static void update(Activity activity) {
        if (!new PermissionUtils(activity).isRequestLocationPermissions()) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            longitude = newest.getLongitude();
            latitude = newest.getLatitude();
        }
    }
}
