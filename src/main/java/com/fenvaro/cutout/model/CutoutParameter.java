package com.fenvaro.cutout.model;

/** The saved state of a cutout, handed from the cutout screens to the background editor. */
public class CutoutParameter {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
