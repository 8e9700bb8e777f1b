package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location for the media the camera saves, while enabled; the callback hears when
 * the location permission is missing.
 */
public class LocationProvider {
    public interface Callback {
        void onPermissionDenied();
    }

    private final LocationManager locationManager;
    private final Callback callback;
    private boolean enabled;

    public LocationProvider(Context context, Callback callback) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The last known location, or null when disabled or unknown. */
    public Location getLocation() {
        if (!enabled || locationManager == null) {
            return null;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            callback.onPermissionDenied();
            return null;
        }
    }
}
