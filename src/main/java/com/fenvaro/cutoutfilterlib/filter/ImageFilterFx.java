package com.fenvaro.cutoutfilterlib.filter;

/** A filter with a strength: 0 keeps the picture, 1 is the full filter. */
public class ImageFilterFx extends ImageFilter {
    public static class FxProperty extends ImageFilter.Property {
        private float strength = 1f;

        public FxProperty(String key, String name) {
            super(key, name);
        }

        public float getStrength() {
            return strength;
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }
    }
}
