package task;

/** Receives a task's progress (0 to 100) on the main thread. */
public interface ProgressListener {
    void onProgress(EditTask task, int progress);
}
