/*
 * Draws either a decoded bitmap or a plain colour over the layer's bounds, then an optional mask
 * colour on top. Bitmaps arrive through BackgroundTasks whose shared BitmapListener stores the
 * result and refreshes. setBackgroundColor drops the bitmap, photo and mask, so the colour is
 * drawn. The photo's path and uri are kept for the screen to read back.
 */
package layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import background.BackgroundTask;
import editor.Editor;
import listener.EditCallbackProvider;
import param.MaskParam;
import task.ResultListener;

/**
 * The canvas background: a colour (white by default), a picture (stencil or image) or the user's own
 * photo blurred by blurRadius (0 to 25), with an optional mask colour over it.
 */
public class PhotoBackgroundLayer extends LayerOverlay {
    private final Editor editor;
    private int backgroundColor = Color.WHITE;
    private Bitmap bitmap;
    private String photoPath;
    private Uri photoUri;
    private int blurRadius;
    private MaskParam mask;
    private boolean saveMode;

    public PhotoBackgroundLayer(Context context, Editor editor, EditCallbackProvider provider) {
        this.editor = editor;
    }

    public void setDefaultBackground(boolean defaultBackground) {
        // False does nothing and keeps the current background.
        if (defaultBackground) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // draw uses the colour only while bitmap is null, so the bitmap has to go.
        bitmap = null;
        photoPath = null;
        photoUri = null;
        mask = null;
        refresh();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Decodes a picture background (a stencil's or an image's); it is no photo, so no blur. */
    public BackgroundTask createBackgroundTask(String path) {
        // The photo identity is cleared now, while the old bitmap stays drawn until the new one is
        // decoded.
        photoPath = null;
        photoUri = null;
        BackgroundTask task = new BackgroundTask(path, 0, 2048);
        task.setResultListener(new BitmapListener());
        return task;
    }

    /** Decodes the user's photo blurred by the current blur radius. */
    public BackgroundTask createPhotoTask(Uri uri) {
        photoUri = uri;
        // photoPath holds the uri's string form, not a file path.
        photoPath = uri == null ? null : uri.toString();
        // The blur radius is read now; changing it later only affects the next task.
        BackgroundTask task = new BackgroundTask(uri, blurRadius, 2048);
        task.setResultListener(new BitmapListener());
        return task;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        // Does not redraw; the radius applies only when createPhotoTask is next called.
        this.blurRadius = blurRadius;
    }

    public void setMask(MaskParam mask) {
        this.mask = mask;
        refresh();
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    public void refresh() {
        editor.refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // Centre-crop the picture into the canvas.
            float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            float w = bounds.width() / scale, h = bounds.height() / scale;
            int left = (int) ((bitmap.getWidth() - w) / 2), top = (int) ((bitmap.getHeight() - h) / 2);
            canvas.drawBitmap(bitmap, new Rect(left, top, left + (int) w, top + (int) h), bounds, null);
        } else {
            canvas.save();
            // The clip keeps drawColor inside the bounds instead of filling the whole canvas;
            // restore removes the clip again.
            canvas.clipRect(bounds);
            canvas.drawColor(backgroundColor);
            canvas.restore();
        }
        if (mask != null) {
            canvas.save();
            canvas.clipRect(bounds);
            // The mask colour's own alpha is replaced by mask.getAlpha().
            canvas.drawColor(Color.argb(mask.getAlpha(), Color.red(mask.getColor()), Color.green(mask.getColor()), Color.blue(mask.getColor())));
            canvas.restore();
        }
    }

    private class BitmapListener implements ResultListener<Bitmap> {
        @Override
        public void onSuccess(Bitmap result) {
            bitmap = result;
            refresh();
        }

        @Override
        public void onFailure() {
        }
    }
}
