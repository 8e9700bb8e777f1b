package listener;

/** Told when cropping is switched on or off. */
public interface CropStateListener {
    void setCropState(boolean enable);
}
