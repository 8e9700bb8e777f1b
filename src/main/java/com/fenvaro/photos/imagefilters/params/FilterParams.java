package com.fenvaro.photos.imagefilters.params;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * Parameters of one filter, named by the filter's key. Subclasses read and write their own values
 * inside the "PARAMETER" object of a saved edit.
 */
public abstract class FilterParams {
    private final String key;

    public FilterParams(String key) {
        this.key = key;
    }

    public FilterParams(FilterParams other) {
        this.key = other.key;
    }

    public String getKey() {
        return this.key;
    }

    /** Reads the values from the "PARAMETER" object that writeParams wrote. */
    public abstract void readParams(JSONObject json);

    /** Writes "PARAMETER" and its object into the edit being written. */
    public abstract void writeParams(JsonWriter writer) throws IOException;
}
