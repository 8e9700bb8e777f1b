/*
 * Converts edit history between FilterParams and JSON in one direction, chosen by the constructor:
 * a null json means serialise the copied edits, otherwise parse. run works on the calling thread
 * and posts the result to the target on the main looper, so setResult runs on the main thread. The
 * result is a String when saving and a List of FilterParams when restoring. Because edits is
 * copied at construction, later changes to the caller's list do not affect the output.
 */
package processing;

import android.os.Handler;
import android.os.Looper;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.FilterRegistry;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import edit.EditResult;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit history of an image, run on the service's history worker: given edits, the target gets
 * them saved as JSON ([{"KEY": key, "PARAMETER": {...}}, ...]); given such JSON, the target gets the
 * edits restored from it (edits of unknown keys are left out).
 */
public class HistoryTask extends EditResult {
    public final List<FilterParams> edits = new ArrayList<>();
    /**
     * Null marks the save direction. The string constructor leaves edits empty.
     */
    public final String json;
    public final ResultListener target;

    public HistoryTask(List<FilterParams> edits, ResultListener target) {
        this.edits.addAll(edits);
        this.json = null;
        this.target = target;
    }

    public HistoryTask(String json, ResultListener target) {
        this.json = json;
        this.target = target;
    }

    public void run() {
        Object result;
        if (this.json == null) {
            StringWriter out = new StringWriter();
            try (JsonWriter writer = new JsonWriter(out)) {
                writer.beginArray();
                for (FilterParams edit : this.edits) {
                    writer.beginObject();
                    writer.name("KEY").value(edit.getKey());
                    // writeParams adds its own fields after "KEY". For a round trip they must sit
                    // under "PARAMETER", because that is where restore reads them.
                    edit.writeParams(writer);
                    writer.endObject();
                }
                writer.endArray();
            } catch (IOException e) {
                // An IOException is rethrown unchecked, so run fails and nothing is posted to the
                // target.
                throw new IllegalStateException(e);
            }
            // An empty edit list gives "[]".
            result = out.toString();
        } else {
            List<FilterParams> restored = new ArrayList<>();
            // Text that is not a JSON array makes fastjson throw out of run, and the target is
            // never called.
            JSONArray array = JSON.parseArray(this.json);
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An unknown or missing KEY gives null and the entry is skipped, so restored can
                // be shorter than the array.
                FilterParams params = FilterRegistry.createParams(item.getString("KEY"));
                if (params != null) {
                    params.readParams(item.getJSONObject("PARAMETER"));
                    restored.add(params);
                }
            }
            result = restored;
        }
        // A new main-looper Handler is made for each run. result is assigned exactly once on
        // either branch, which lets the lambda capture it.
        new Handler(Looper.getMainLooper()).post(() -> this.target.setResult(result));
    }
}
