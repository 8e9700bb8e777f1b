/*
 * Base for filters with one integer setting: it holds the value and writes it as {"Value": n}
 * under "PARAMETER", leaving the allowed range to subclasses.
 */
package com.fenvaro.photos.imagefilters.params;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/** One whole-number slider value within the range the subclass gives. */
public abstract class ValueParams extends FilterParams {
    protected int value;

    public ValueParams(String key) {
        super(key);
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public abstract int getMinValue();

    public abstract int getMaxValue();

    @Override
    public void readParams(JSONObject json) {
        // Takes the "PARAMETER" object itself, not the whole edit, and reads the same "Value" key
        // that writeParams writes.
        this.value = json.getIntValue("Value");
    }

    @Override
    public void writeParams(JsonWriter writer) throws IOException {
        writer.name("PARAMETER");
        writer.beginObject();
        writer.name("Value");
        writer.value(this.value);
        writer.endObject();
    }
}
