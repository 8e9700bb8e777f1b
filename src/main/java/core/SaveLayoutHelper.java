package core;

import android.graphics.Bitmap;

import editor.Editor;
import param.SaveParam;

/** Prepares the picture the save draws the editor into: the save size, at most the canvas's largest bitmap. */
public class SaveLayoutHelper {
    private int maxWidth, maxHeight;
    private SaveParam saveParam;
    private Editor editor;
    private Bitmap result;

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setSaveParam(SaveParam saveParam) {
        this.saveParam = saveParam;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public void prepare() {
        int width = saveParam.getWidth(), height = saveParam.getHeight();
        // The largest bitmap is known once the editor view has drawn (0 before).
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
            width = Math.min(maxWidth, (int) (width * scale));
            height = Math.min(maxHeight, (int) (height * scale));
        }
        result = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }

    public Bitmap getResult() {
        return result;
    }
}
