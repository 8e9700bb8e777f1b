package editor;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * A view that edits one aspect of a photo and hands back the edit it holds.
 */
public interface EditorView {
    /** Drops the edit, back to the photo as it came. */
    void reset();

    String getSerializationName();

    /** The edit's values by name. */
    Object getResult();

    /** Writes the edit as {"name": serialization name, and each value of the result by its name}. */
    default void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("name").value(getSerializationName());
        Object result = getResult();
        if (result instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) result).entrySet()) {
                writer.name(String.valueOf(entry.getKey())).value((Number) entry.getValue());
            }
        }
        writer.endObject();
        writer.flush();
    }
}
