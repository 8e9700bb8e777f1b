/*
 * Holds plain, mutable capture and preview values that callers fill through the setters and
 * Camera1Controller.setParameters turns into Camera.Parameters.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.Camera;

import java.util.List;

/** The parameters a capture or preview asks of the camera; the controller applies them. */
public class CameraSettings {
    public boolean autoFocus;
    public int templateType;
    public CameraSize previewSize;
    public CameraSize pictureSize;
    public CameraSize thumbnailSize;
    /**
     * A byte holds values up to 127, enough for JPEG's 0 to 100 scale; this quality is also used
     * for JPEGs made from preview frames.
     */
    public byte jpegQuality = 80;
    /**
     * In degrees; the controller sets it as the picture rotation and passes it along with each
     * captured or snapshot JPEG.
     */
    public int rotation;
    public GpsLocation gpsLocation;
    /**
     * Applied only when the camera reports support for at least one focus area; metering areas
     * follow the same rule.
     */
    public List<Camera.Area> focusAreas;
    public List<Camera.Area> meteringAreas;
    /**
     * A Camera.Parameters focus mode string; a mode the camera does not list is skipped.
     */
    public String focusMode;
    public int focusTrigger;
    public int exposureCompensation;

    /** Where a photo was taken, written into its EXIF data. */
    public static class GpsLocation {
        public final double latitude;
        public final double longitude;
        public final double altitude;
        /**
         * The controller divides it by 1000 before setGpsTimestamp, so it is in milliseconds.
         */
        public final long timeStamp;
        public final String processingMethod;

        public GpsLocation(double latitude, double longitude, double altitude, long timeStamp, String processingMethod) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.timeStamp = timeStamp;
            this.processingMethod = processingMethod;
        }
    }

    public void enableAutoFocus() {
        autoFocus = true;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setPreviewSize(CameraSize size) {
        previewSize = size;
    }

    public void setPictureSize(CameraSize size) {
        pictureSize = size;
    }

    public void setThumbnailSize(CameraSize size) {
        thumbnailSize = size;
    }

    public void setJpegQuality(byte quality) {
        jpegQuality = quality;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setGpsLocation(GpsLocation location) {
        gpsLocation = location;
    }

    public void setFocusAreas(List<Camera.Area> areas) {
        focusAreas = areas;
    }

    public void setMeteringAreas(List<Camera.Area> areas) {
        meteringAreas = areas;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public void setFocusTrigger(int trigger) {
        focusTrigger = trigger;
    }

    /** In the camera's exposure steps; the controller keeps it within the camera's range. */
    public void setExposureCompensation(int steps) {
        exposureCompensation = steps;
    }
}
