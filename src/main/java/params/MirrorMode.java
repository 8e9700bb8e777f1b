package params;

/** Mirroring of a crop: none, left-right or top-bottom. */
public enum MirrorMode {
    NONE, HORIZONTAL, VERTICAL
}
