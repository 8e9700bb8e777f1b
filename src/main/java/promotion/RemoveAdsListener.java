package promotion;

/** Told when the user has spent coins to remove ads. */
public interface RemoveAdsListener {
    void onAdsRemoved();
}
