package com.fenvaro.photos.imagefilters;

/**
 * Builds the rosy tone tables: 256 levels each for red, green and blue (values 0 to 1), which lift
 * red and blue in the mid-tones and lower green, more as the intensity (0 to 100) grows.
 */
class RosyMapper {
    private float intensity;

    void reset() {
        this.intensity = 0;
    }

    void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    float[] getValues() {
        float[] values = new float[3 * 256];
        float amount = this.intensity / 100.0f;
        for (int i = 0; i < 256; i++) {
            float x = i / 255.0f;
            float bump = (float) Math.sin(Math.PI * x);
            values[i] = Math.min(1, x + 0.12f * amount * bump);
            values[256 + i] = Math.max(0, x - 0.05f * amount * bump);
            values[512 + i] = Math.min(1, x + 0.04f * amount * bump);
        }
        return values;
    }
}
