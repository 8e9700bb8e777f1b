package com.fenvaro.lib.cameracompat;

/** The shape of a camera size; only the 1:1 case is asked about yet. */
public enum AspectRatio {
    OneOne, Other
}
