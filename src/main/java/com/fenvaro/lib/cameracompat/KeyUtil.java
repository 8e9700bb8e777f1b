package com.fenvaro.lib.cameracompat;

/**
 * Scopes settings keys for CameraSettings.initPreference (a key per camera or mode). No scope is
 * defined yet: the settings are app-wide.
 */
public final class KeyUtil {
}
