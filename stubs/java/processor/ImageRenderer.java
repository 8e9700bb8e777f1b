package processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beauty.camera.sticker.faceunity.CameraGLSurfaceView;
import render.CameraRenderer;

/**
 * Stand-in for the renderer that draws a photo through the face-effects SDK on CameraGLSurfaceView (GL does
 * not run on this host): it decodes the photo at once and hands it to the processor as the frame it renders
 * and captures. A photo that can't be decoded is reported to the load-failed listener, posted to the main
 * thread.
 */
public class ImageRenderer extends CameraRenderer {
    public interface OnLoadFailedListener {
        void onLoadFailed();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnLoadFailedListener onLoadFailedListener;

    public ImageRenderer(String path, CameraGLSurfaceView view, FaceUnityProcessor processor) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            processor.onImageFrame(bitmap);
        } else {
            main.post(() -> {
                if (onLoadFailedListener != null) {
                    onLoadFailedListener.onLoadFailed();
                }
            });
        }
    }

    public void setOnLoadFailedListener(OnLoadFailedListener listener) {
        onLoadFailedListener = listener;
    }

    @Override
    public void onPause() {
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
