/*
 * Tells whether the code runs in the app's main process by comparing the current process name with
 * the package name. On API 28 and later the name comes straight from the platform; before that it
 * is looked up in the running-process list by this process's pid.
 */
package gallery.lib.common.base.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Which of the app's processes this is.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** Decides whether the gallery starts in this process: only in the app's main one. */
    public static final class Checker {
        private Checker() {
        }

        public static boolean shouldInit(Context context) {
            return context.getPackageName().equals(processName(context));
        }

        private static String processName(Context context) {
            // Application.getProcessName() exists only from API 28, so older releases go through
            // ActivityManager.
            if (Build.VERSION.SDK_INT >= 28) {
                return Application.getProcessName();
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
            // Null when no running entry has this pid; shouldInit then returns false, since
            // equals(null) is false.
            return null;
        }
    }
}
