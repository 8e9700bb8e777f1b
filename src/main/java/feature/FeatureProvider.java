package feature;

/** Hands out the helper that starts the app's shared features (the photo picker). */
public interface FeatureProvider {
    FeatureHelper getHelper();
}
