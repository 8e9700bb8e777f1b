package com.fenvaro.media.matrix.proc.base;

/** A point of a tone curve, both coordinates from 0 to 1 (y from the top); points sort by x. */
public class CurvePoint implements Comparable<CurvePoint> {
    public float x;
    public float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int compareTo(CurvePoint other) {
        return Float.compare(x, other.x);
    }
}
