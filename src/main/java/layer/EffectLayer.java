/*
 * Draws an effect picture stretched over the layer's bounds while mode equals View.VISIBLE.
 * createEffectTask returns a task whose success stores the bitmap and refreshes the editor. On
 * failure the bitmap is dropped without a refresh, so what is on screen changes only at the next
 * redraw. setMode refreshes at once.
 */
package layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import edittask.EffectTask;
import editor.Editor;
import listener.EditCallbackProvider;
import task.ResultListener;

/** A stencil's effect picture drawn over the cutout; shown only in mode View.VISIBLE (while a stencil is on). */
public class EffectLayer extends LayerOverlay {
    private final Editor editor;
    private Bitmap bitmap;
    private int mode = View.VISIBLE;

    public EffectLayer(Context context, Editor editor, EditCallbackProvider provider) {
        this.editor = editor;
    }

    public EffectTask createEffectTask(String path) {
        EffectTask task = new EffectTask(path, 2048);
        task.setResultListener(new ResultListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                bitmap = result;
                editor.refresh();
            }

            @Override
            public void onFailure() {
                bitmap = null;
            }
        });
        return task;
    }

    public void setMode(int mode) {
        this.mode = mode;
        editor.refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mode == View.VISIBLE && bitmap != null) {
            // A null source rect draws the whole bitmap scaled to the bounds, without keeping its
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
