/*
 * Wraps one activity to check and request the two location permissions together.
 */
package com.ralrito.longjiu_siji.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The activity receives this code back in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 102;

    private final Activity mActivity;

    public PermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /** Whether fine or coarse location is granted. */
    public boolean isRequestLocationPermissions() {
        // Returns true as soon as either permission is granted, so coarse location alone is
        // enough.
        for (String permission : LOCATION) {
            if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestLocationPermissions() {
        // The request is asynchronous: the answer arrives later, not as a return value.
        mActivity.requestPermissions(LOCATION, REQUEST_LOCATION);
    }
}
