package save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import com.fenvaro.layerlib.EditorView;

import java.io.File;
import java.io.FileOutputStream;

import editor.Editor;
import param.SaveParam;
import task.EditTask;
import task.TaskInput;

/** Draws the editor, laid out at the save size, into the picture and writes it as a JPEG; the result is its uri. */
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
        editor.draw(new Canvas(bitmap));
        publishProgress(60);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "cutout_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, saveParam.getQuality(), out);
        }
        publishProgress(100);
        return Uri.fromFile(file);
    }
}
