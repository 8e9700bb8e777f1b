package effect;

/**
 * One face effect as the renderer loads it: its bundle name, icon, bundle file, the number of faces it
 * tracks, its effect type and its description.
 */
public class EffectResource {
    /** No effect: loading it unloads the current one. */
    public static final EffectResource NONE = new EffectResource("none", 0, null, 0, 0, 0);

    private final String bundleName;
    private final int iconId;
    private final String path;
    private final int maxFaces;
    private final int effectType;
    private final int description;

    public EffectResource(String bundleName, int iconId, String path, int maxFaces, int effectType, int description) {
        this.bundleName = bundleName;
        this.iconId = iconId;
        this.path = path;
        this.maxFaces = maxFaces;
        this.effectType = effectType;
        this.description = description;
    }

    public String getPath() {
        return path;
    }
}
