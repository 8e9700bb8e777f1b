package beauty.camera.sticker.ui;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores a click coming within half a second of the one before. */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClick = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= MIN_INTERVAL_MS) {
            lastClick = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
