package save;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvaro.layerlib.EditorView;

import java.io.File;
import java.io.FileOutputStream;

import editor.Editor;
import param.SaveParam;
import storage.MediaFiles;
import storage.SaveConstants;
import task.EditTask;
import task.TaskInput;

/** Draws the editor, laid out at the save size, into the picture and saves it as a JPEG into MediaStore; the result is its uri (null: failed). */
public class SaveTask extends EditTask<TaskInput, Uri, Integer> {
    private final Editor editor;
    private final EditorView editorView;
    private final SaveParam saveParam;
    private final Bitmap bitmap;

    public SaveTask(Editor editor, EditorView editorView, SaveParam saveParam, Bitmap bitmap) {
        this.editor = editor;
        this.editorView = editorView;
        this.saveParam = saveParam;
        this.bitmap = bitmap;
    }

    @Override
    protected Uri doWork(Context context) throws Exception {
        publishProgress(10);
        Canvas canvas = new Canvas(bitmap);
        // A picture capped to the largest bitmap gets the editor drawn scaled down to it.
        canvas.scale((float) bitmap.getWidth() / saveParam.getWidth(), (float) bitmap.getHeight() / saveParam.getHeight());
        editor.draw(canvas);
        publishProgress(60);
        long time = System.currentTimeMillis();
        File file = new File(context.getCacheDir(), "cutout_" + time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, saveParam.getQuality(), out);
        }
        // Into shared storage: a MediaStore row in the camera's save folder, shown by the gallery.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, time);
        Uri uri = MediaFiles.INSTANCE.insertImage(context.getContentResolver(), file.getPath(), SaveConstants.SAVE_DIR, values);
        file.delete();
        publishProgress(100);
        return uri;
    }
}
