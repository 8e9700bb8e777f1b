package db;

import android.os.Handler;
import android.os.Looper;

import com.fenvaro.photos.imageprocs.ProcessingService;

import processing.ImageProcessor;
import processing.ResultListener;

/**
 * Hands a task's result to its target (on the main thread when asked to), then lets the image's
 * processor go on with its next task.
 */
public class ProcessingCallback {
    public ImageProcessor processor;
    private final Handler handler;

    public ProcessingCallback(ProcessingService service, boolean mainThread) {
        this.handler = mainThread ? new Handler(Looper.getMainLooper()) : null;
    }

    public void deliver(ResultListener target, Object result) {
        if (this.handler == null) {
            if (target != null) {
                target.setResult(result);
            }
            this.processor.next();
            return;
        }
        this.handler.post(() -> {
            if (target != null) {
                target.setResult(result);
            }
            this.processor.submitNext();
        });
    }
}
