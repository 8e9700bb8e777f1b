package com.fenvaro.cutout.model;

import android.graphics.Path;

/**
 * One cutout step: a stroke, lasso or placed shape with its width, blur and transform, and the
 * crop box as it stood when the step was made. The manual views use the fields, the AI view the
 * accessors; path (view or bitmap space as the view keeps it) is the AI view's viewPath.
 */
public class CutoutData {
    public int mode;
    public float strokeWidth;
    public float bitmapStrokeWidth;
    public float blurRadius;
    public Path path;
    public Path bitmapPath;
    public boolean eraserMode;
    public float translateX, translateY;
    public float scaleX = 1.0f, scaleY = 1.0f;
    public float rotation;
    public float left, top, right, bottom;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBitmapStrokeWidth() {
        return bitmapStrokeWidth;
    }

    public void setBitmapStrokeWidth(float bitmapStrokeWidth) {
        this.bitmapStrokeWidth = bitmapStrokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public Path getViewPath() {
        return path;
    }

    public void setViewPath(Path path) {
        this.path = path;
    }

    public Path getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(Path bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
