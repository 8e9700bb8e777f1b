package thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread that runs posted tasks one after another.
 */
public class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread() {
        super("WorkerThread");
    }

    public void startThread() {
        start();
        handler = new Handler(getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
