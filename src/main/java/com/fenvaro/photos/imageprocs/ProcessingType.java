package com.fenvaro.photos.imageprocs;

/**
 * What a request asks for (a preview of the image) and the processors of a request's session,
 * each under its value.
 */
public enum ProcessingType {
    Preview(0),
    Image(1),
    Buffer(2);

    private final int value;

    ProcessingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
