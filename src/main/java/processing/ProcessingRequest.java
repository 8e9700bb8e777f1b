package processing;

import android.net.Uri;

import com.fenvaro.photos.imageprocs.ProcessingType;

import db.ProcessingCallback;

import edit.EditResult;
import edit.WorkerSession;

/**
 * A request to the processing service. A screen makes one with a type, an id, the image's uri and
 * the target that gets the result, and submits it; the service keeps one per image, holding that
 * image's session, processors and callback, and submits the image's edits to it.
 */
public class ProcessingRequest {
    public WorkerSession session;
    public ProcessingCallback callback;
    public ImageProcessor imageProcessor;
    public BufferProcessor bufferProcessor;

    public ProcessingType type;
    public int id;
    public Uri uri;
    public ResultListener target;

    public ProcessingRequest() {
    }

    public ProcessingRequest(ProcessingType type, int id) {
        this.type = type;
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTarget(ResultListener target) {
        this.target = target;
    }

    public void submit(EditResult result) {
        this.imageProcessor.submit(result);
    }

    public void release() {
        this.session.quit();
    }
}
