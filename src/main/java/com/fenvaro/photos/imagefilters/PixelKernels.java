package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

/**
 * Pixel loops the filters' kernels share. The kernels were native code, which this app does not
 * ship; they run in Java over the bitmap's ARGB pixels.
 */
final class PixelKernels {
    interface PixelMap {
        int map(int r, int g, int b);
    }

    private PixelKernels() {
    }

    static int[] read(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    static void write(Bitmap bitmap, int[] pixels, int width, int height) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) (value + 0.5f);
    }

    static int luminance(int color) {
        return (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
    }

    /** Replaces each pixel's colour by what the map gives for it; alpha is kept. */
    static void map(int[] pixels, PixelMap map) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF000000) | (map.map((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF) & 0xFFFFFF);
        }
    }

    static void map(Bitmap bitmap, int width, int height, PixelMap map) {
        int[] pixels = read(bitmap, width, height);
        map(pixels, map);
        write(bitmap, pixels, width, height);
    }

    static int rgb(float r, float g, float b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /** Box blur of the given radius, a horizontal then a vertical pass, each channel alike. */
    static int[] blur(int[] pixels, int width, int height, int radius) {
        int[] tmp = new int[pixels.length];
        int[] out = new int[pixels.length];
        blurPass(pixels, tmp, width, height, radius, true);
        blurPass(tmp, out, width, height, radius, false);
        return out;
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    a += (c >>> 24);
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[horizontal ? line * width + i : i * width + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
