/*
 * Stores one stroke as a width and a flat list of x, y coordinates, writes it to and reads it from
 * JSON, and rebuilds it as a Path of straight segments.
 */
package com.fenvaro.photos.imagefilters.brush;

import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/** One brush stroke: its width and the points it passes through, as a line path. */
public class BrushPath {
    private float size;
    private float[] points = new float[0];

    /** Reads {"size": width, "points": [x0, y0, x1, y1, ...]}, as serialize writes it. */
    public void deSerialize(JSONObject json) {
        this.size = json.getFloatValue("size");
        JSONArray array = json.getJSONArray("points");
        // A missing "points" array leaves the stroke with no points, so getLinePath then gives an
        // empty path.
        this.points = new float[array == null ? 0 : array.size()];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = array.getFloatValue(i);
        }
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("size");
        writer.value(this.size);
        writer.name("points");
        writer.beginArray();
        for (float point : this.points) {
            writer.value(point);
        }
        writer.endArray();
        writer.endObject();
    }

    public float getSize() {
        return this.size;
    }

    public Path getLinePath() {
        Path path = new Path();
        // Walks the coordinates in pairs and skips a trailing odd value: five values give only
        // (v0, v1) and (v2, v3). The first pair moves the pen, and each later pair draws a line to
        // it.
        for (int i = 0; i + 1 < this.points.length; i += 2) {
            if (i == 0) {
                path.moveTo(this.points[0], this.points[1]);
            } else {
                path.lineTo(this.points[i], this.points[i + 1]);
            }
        }
        return path;
    }
}
