/*
 * Holds string-keyed values that Builder fills once and get and containsKey read. get returns null
 * both for a missing key and for a key stored with null, and containsKey tells those two cases
 * apart.
 */
package event;

import java.util.HashMap;
import java.util.Map;

/** A message of keyed values that MessageBus carries between screens and their fragments. */
public final class EventMessage {
    private final Map<String, Object> values;

    private EventMessage(Map<String, Object> values) {
        this.values = values;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public EventMessage build() {
            // The message keeps the builder's own map, so a later put on the same builder also
            // shows up in the built message.
            return new EventMessage(values);
        }
    }
}
