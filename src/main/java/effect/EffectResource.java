package effect;

/**
 * One face effect as the renderer loads it: its bundle name, icon, bundle file, the number of faces it
 * tracks, its effect type and its description.
 */
public class EffectResource {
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
}
