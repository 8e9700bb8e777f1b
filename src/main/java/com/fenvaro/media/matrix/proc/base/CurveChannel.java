package com.fenvaro.media.matrix.proc.base;

/** The tone curves' channels: the one over all three colours, then red, green and blue. */
public enum CurveChannel {
    RGB, RED, GREEN, BLUE
}
