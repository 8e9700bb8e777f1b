package edit;

import android.os.Handler;
import android.os.HandlerThread;

import processing.HistoryTask;

/** The history worker: a thread that runs the history tasks sent to its handler, one at a time. */
public class Worker {
    public final HandlerThread thread;
    public final Handler handler;

    public Worker() {
        this.thread = new HandlerThread("processing-history");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), message -> {
            ((HistoryTask) message.obj).run();
            return true;
        });
    }
}
