/*
 * No-op static bodies for two Listener callbacks, each taking the listener as its first argument.
 */
package layer;

/** The default bodies of CutoutController.Listener. */
public final class CutoutControllerListeners {
    private CutoutControllerListeners() {
    }

    public static void onUndoStateChanged(CutoutController.Listener listener, boolean canUndo) {
    }

    public static void onEditIndexChanged(CutoutController.Listener listener, int editIndex) {
    }
}
