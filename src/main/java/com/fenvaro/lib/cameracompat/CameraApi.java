package com.fenvaro.lib.cameracompat;

/** Which platform camera API a controller drives; AUTO lets CameraFactory choose. */
public enum CameraApi {
    AUTO, API_1, API_2
}
