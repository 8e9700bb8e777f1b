/*
 * A GLSurfaceView for camera rendering that uses GLES 2, drops its EGL context on pause, and draws
 * only on request. Lifecycle resume and pause are run in order on one background thread. Pause
 * first queues the renderer's own pause on the GL thread and waits up to a second for it before
 * GLSurfaceView pauses. Window detach and surface destruction go through the same queue so that
 * they follow any pending pause or resume.
 */
package beauty.camera.sticker.faceunity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import render.CameraRenderer;

/**
 * A GLSurfaceView whose GL resume and pause are driven by lifecycle callbacks onResume and onPause, run in
 * order on a single background thread.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements DefaultLifecycleObserver {
    private CameraRenderer renderer;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    public CameraGLSurfaceView(Context context) {
        super(context);
        initGl(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGl(context);
    }

    private void initGl(Context context) {
        setEGLContextClientVersion(2);
        // The EGL context is not kept across pause, so the renderer has to recreate its GL
        // resources after each resume.
        setPreserveEGLContextOnPause(false);
    }

    /**
     * Runs on the executor thread, not the GL thread. The one-second bound keeps a stalled GL
     * thread from blocking the queue forever; on timeout or interrupt it still goes on to
     * super.onPause.
     */
    private void pauseRenderer() {
        final CountDownLatch latch = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.onPause();
                }
                latch.countDown();
            }
        });
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        super.onPause();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // Shutdown still lets queued work run.
        executor.shutdown();
    }

    /**
     * After onDestroy shuts the executor down it no longer takes tasks, so the task runs directly
     * on the calling thread instead.
     */
    private void runInOrder(Runnable task) {
        if (executor.isShutdown()) {
            task.run();
        } else {
            executor.execute(task);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CameraGLSurfaceView.super.onResume();
            }
        });
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pauseRenderer();
            }
        });
    }


    public final void setRenderer(CameraRenderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
        // Comes after super.setRenderer because setRenderer creates the GL thread that this mode
        // setting configures; frames are then drawn only on requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // 外部也可通过此类获取SurfaceTexture对象
    public SurfaceTexture getSurfaceTexture() {
        // Null until setRenderer has been called.
        return renderer != null ? renderer.getSurfaceTexture() : null;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDetachedFromWindow() {
        // The detach is queued behind any pending pause or resume.
        runInOrder(new Runnable() {
            @Override
            public void run() {
                CameraGLSurfaceView.super.onDetachedFromWindow();
            }
        });
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        final CountDownLatch destroyed = new CountDownLatch(1);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    CameraGLSurfaceView.super.surfaceDestroyed(holder);
                } finally {
                    destroyed.countDown();
                }
            }
        };
        // On the main thread, the task waits in the executor behind any pending lifecycle work,
        // and the caller blocks with no timeout until it finishes, because the surface is no
        // longer valid once this callback returns. On any other thread it runs at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInOrder(task);
            try {
                destroyed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            task.run();
        }
    }
}
