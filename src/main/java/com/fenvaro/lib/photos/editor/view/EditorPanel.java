package com.fenvaro.lib.photos.editor.view;

import android.os.Handler;
import android.os.Looper;

/** A panel of the photo editor that refreshes itself a while after it is asked to (one refresh pending at a time). */
public class EditorPanel {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update;

    public EditorPanel(Runnable update) {
        this.update = update;
    }

    public void scheduleUpdate(long delayMillis, boolean now) {
        handler.removeCallbacks(update);
        if (now) {
            update.run();
        } else {
            handler.postDelayed(update, delayMillis);
        }
    }
}
