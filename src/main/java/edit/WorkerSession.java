package edit;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

/** One image's processing thread and its processors, keyed by their type's value. */
public class WorkerSession {
    public final HashMap<Integer, Object> processors = new HashMap<>();
    public final HandlerThread thread;
    public final Handler handler;

    public WorkerSession() {
        this.thread = new HandlerThread("processing-session");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    public void quit() {
        this.thread.quitSafely();
    }
}
