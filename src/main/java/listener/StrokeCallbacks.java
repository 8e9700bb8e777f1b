/*
 * Holds an empty default body for the stroke long-click callback; the private constructor blocks
 * instances.
 */
package listener;

import param.StrokeItem;

/** The default bodies of StrokeCallback. */
public final class StrokeCallbacks {
    private StrokeCallbacks() {
    }

    public static void onStrokeLongClicked(StrokeCallback callback, StrokeItem strokeItem, int position) {
    }
}
