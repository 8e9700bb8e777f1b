package ads;

/**
 * Stand-in for the mobile ads callbacks (no ad network here): the ads stand-in calls only
 * onResult, with the error of an ad that never fills.
 */
public interface AdCallback {
    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onResult(String error) {
    }
}
