package feature;

/** Holds the feature provider; by default the app's own picker. */
public final class FeatureManager {
    private static FeatureProvider provider = FeatureHelper::new;

    private FeatureManager() {
    }

    public static FeatureProvider getProvider() {
        return provider;
    }
}
