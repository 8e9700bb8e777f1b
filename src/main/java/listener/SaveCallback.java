package listener;

import android.net.Uri;

/** The save's progress and result, shown by the save panel. */
public interface SaveCallback {
    void onSaveProgress(int progress);

    void onSaveSuccess(Uri uri);
}
