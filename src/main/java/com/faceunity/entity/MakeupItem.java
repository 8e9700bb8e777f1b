package com.faceunity.entity;

/**
 * One part of a makeup look (lipstick, blush...): the renderer's parameter key, its level in the
 * look, and the intensity now sent to the renderer.
 */
public class MakeupItem {
    private final String key;
    private final float level;
    private float intensity;

    public MakeupItem(String key, float level) {
        this.key = key;
        this.level = level;
        this.intensity = level;
    }

    public String getKey() {
        return key;
    }

    public float getLevel() {
        return level;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
