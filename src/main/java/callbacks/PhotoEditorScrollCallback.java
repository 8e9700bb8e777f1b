package callbacks;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.OnScrollChangedListener;

/** The photo editor's listener on its EditorScrollView: the scroll view reports to the activity it holds. */
public class PhotoEditorScrollCallback implements OnScrollChangedListener {
    public final PhotoEditorActivity activity;

    public PhotoEditorScrollCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}
