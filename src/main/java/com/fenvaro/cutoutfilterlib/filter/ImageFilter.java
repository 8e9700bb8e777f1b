package com.fenvaro.cutoutfilterlib.filter;

/** The cutout editor's filters: a property names one filter of com.fenvaro.photos.imagefilters. */
public class ImageFilter {
    public static class Property {
        private final String key;
        private final String name;

        public Property(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
