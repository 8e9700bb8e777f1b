/*
 * Holds one effect tab. The id, name, red-dot value and position are fixed when it is built, and
 * the icon and locale are set afterwards. A map of display names keyed by language can be turned
 * into bytes for storage.
 */
package database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * One tab of effects (a row of the effectSet table): its type, name, red dot, position, icon and its
 * names in each language.
 */
public class EffectSet {
    private final int typeId;
    private final String typeName;
    private final int tabRedDot;
    private final int position;
    private String icon;
    private Locale locale;
    private final HashMap<String, String> displayNames = new HashMap<>();

    public EffectSet(int typeId, String typeName, int tabRedDot, int position) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.tabRedDot = tabRedDot;
        this.position = position;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTabRedDot() {
        return tabRedDot;
    }

    public int getPosition() {
        return position;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * A second name for the same language replaces the first.
     */
    public void addDisplayName(String language, String name) {
        displayNames.put(language, name);
    }

    /**
     * Writes the whole name map with Java object serialization. An I/O failure gives null instead
     * of an exception, so callers must handle a null array. An empty map still gives a non-empty
     * array holding the serialized empty HashMap.
     */
    byte[] serializeDisplayNames() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(displayNames);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
