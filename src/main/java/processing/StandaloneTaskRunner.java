/*
 * Runs a task on a new handler thread only when message 1 arrives, posts its result to the main
 * looper for the target, then stops the thread; the constructor alone starts the thread but runs
 * nothing.
 */
package processing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** Runs one standalone task on a thread of its own (message 1), then ends the thread. */
public class StandaloneTaskRunner {
    public final Handler handler;

    public StandaloneTaskRunner(StandaloneTask task, Context context) {
        HandlerThread thread = new HandlerThread("standalone-task");
        thread.start();
        this.handler = new Handler(thread.getLooper(), message -> {
            if (message.what == 1) {
                Object result = task.run(context);
                if (task.target != null) {
                    new Handler(Looper.getMainLooper()).post(() -> task.target.setResult(result));
                }
                thread.quitSafely();
            }
            // Every message counts as handled, so any other code is dropped silently.
            return true;
        });
    }
}
