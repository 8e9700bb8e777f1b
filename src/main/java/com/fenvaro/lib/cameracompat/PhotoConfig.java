package com.fenvaro.lib.cameracompat;

/** Photo output settings; CooCamera keeps a field of this type that nothing sets yet. */
public class PhotoConfig {
}
