package com.fenvaro.photos.imagefilters;

/**
 * A smooth curve through a fixed number of points, given in increasing x: a cubic Hermite spline
 * whose slopes come from the neighbouring points.
 */
class Curve {
    private final float[] xs;
    private final float[] ys;

    Curve(int count) {
        this.xs = new float[count];
        this.ys = new float[count];
    }

    void setPoint(int index, double x, double y) {
        this.xs[index] = (float) x;
        this.ys[index] = (float) y;
    }

    /** Samples count points evenly over x from 0 to 1; each sample is {x, y}. */
    float[][] sample(int count) {
        float[][] samples = new float[count][2];
        int n = this.xs.length;
        for (int i = 0; i < count; i++) {
            float x = i / (float) (count - 1);
            int k = 0;
            while (k < n - 2 && x > this.xs[k + 1]) {
                k++;
            }
            float x0 = this.xs[k], x1 = this.xs[k + 1];
            float t = x1 == x0 ? 0 : Math.max(0, Math.min(1, (x - x0) / (x1 - x0)));
            float m0 = slope(k) * (x1 - x0);
            float m1 = slope(k + 1) * (x1 - x0);
            float t2 = t * t, t3 = t2 * t;
            samples[i][0] = x;
            samples[i][1] = (2 * t3 - 3 * t2 + 1) * this.ys[k] + (t3 - 2 * t2 + t) * m0
                    + (-2 * t3 + 3 * t2) * this.ys[k + 1] + (t3 - t2) * m1;
        }
        return samples;
    }

    private float slope(int k) {
        int a = Math.max(0, k - 1);
        int b = Math.min(this.xs.length - 1, k + 1);
        return this.xs[b] == this.xs[a] ? 0 : (this.ys[b] - this.ys[a]) / (this.xs[b] - this.xs[a]);
    }
}
