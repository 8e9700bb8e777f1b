package types;

/** The photo editor's kinds of work, from the builder's edit mode ("single", "poster", "splicing", "free", "cutout"). */
public enum EditorType {
    Single, Poster, Splicing, Free, Cutout;

    /** The type for an edit mode name; an unknown or missing name is Single. */
    public static EditorType fromMode(String mode) {
        for (EditorType type : values()) {
            if (type.name().equalsIgnoreCase(mode)) {
                return type;
            }
        }
        return Single;
    }
}
