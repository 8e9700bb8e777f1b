package render;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

/**
 * A renderer of CameraGLSurfaceView: draws its input (camera, image or video frames) through the
 * face-effects processor. It lets go of its GL resources in onPause, on the GL thread, and hands
 * out the SurfaceTexture its input is drawn into.
 */
public abstract class CameraRenderer implements GLSurfaceView.Renderer {
    public abstract void onPause();

    public abstract SurfaceTexture getSurfaceTexture();
}
