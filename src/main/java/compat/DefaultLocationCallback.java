package compat;

import com.fenvaro.lib.cameracompat.LocationProvider;

/** A location callback for screens that save without a location when the permission is missing. */
public class DefaultLocationCallback implements LocationProvider.Callback {
    @Override
    public void onPermissionDenied() {
    }
}
