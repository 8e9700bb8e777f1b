package core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvaro.lib.photos.editor.widget.EditorScrollView;

/** EditorScrollView's handler: message 1, posted on a scroll, lets the view post the next one. */
public class ScrollHandler extends Handler {
    private final EditorScrollView view;

    public ScrollHandler(EditorScrollView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            view.canPostScroll = true;
        }
    }
}
