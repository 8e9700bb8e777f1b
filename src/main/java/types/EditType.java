package types;

/** The kinds of edit in the photo editor's edit list. */
public enum EditType {
    CURVES
}
