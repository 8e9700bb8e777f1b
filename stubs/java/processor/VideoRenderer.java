package processor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import beauty.camera.sticker.faceunity.CameraGLSurfaceView;
import render.CameraRenderer;

/**
 * Stand-in for the renderer that plays a video through the face-effects SDK on CameraGLSurfaceView (GL does
 * not run on this host): a MediaPlayer plays the video, with no surface to draw on, and the processor is told
 * which video it renders and records. The end of playback reaches the completion listener.
 */
public class VideoRenderer extends CameraRenderer {
    public interface OnVideoCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;

    public VideoRenderer(Context context, Uri uri, CameraGLSurfaceView view, FaceUnityProcessor processor) {
        processor.onVideoSource(uri);
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e("VideoRenderer", "prepare", e);
        }
    }

    public void setOnVideoCompletionListener(OnVideoCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener::onCompletion);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void play() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
    }

    /** Back to the start, paused. */
    public void reset() {
        pause();
        if (prepared) {
            mediaPlayer.seekTo(0);
        }
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /** The camera the video came from: a saved video is shown as from the back camera. */
    public int getCameraId() {
        return 0;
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
