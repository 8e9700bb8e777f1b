package keys;

/** Settings keys as stored: the key written in the settings XML, trimmed. */
public final class KeyResolver {
    private KeyResolver() {
    }

    public static String resolve(String key) {
        return key == null ? null : key.trim();
    }
}
