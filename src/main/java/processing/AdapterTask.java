package processing;

import android.net.Uri;

import edit.EditResult;

import java.util.ArrayList;

/** Several edits of one image, run by its request in order (or dispatched one by one in Extend mode). */
public class AdapterTask extends EditResult {
    public final Uri uri;
    public final ArrayList<EditResult> results = new ArrayList<>();

    public AdapterTask(Uri uri) {
        this.uri = uri;
    }
}
