/*
 * Drives a MediaPlayer that renders onto this TextureView's SurfaceTexture, and works whether the
 * surface or the video arrives first. setVideoURI attaches the surface at once if it is available;
 * otherwise onSurfaceTextureAvailable attaches it later. A start or pause issued before the async
 * prepare finishes is remembered in playWhenPrepared and applied when preparation completes.
 * Position and duration read 0 until prepared. release runs on each new URI and on detach; it
 * frees the player and surface and clears prepared.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/** Plays one video into a TextureView at a size the screen fixes (setFixedSize). */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface videoSurface;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean prepared;
    /**
     * Set by start and cleared by pause, so a start issued before prepareAsync completes still
     * begins playback in the prepared callback.
     */
    private boolean playWhenPrepared;
    private int fixedWidth;
    private int fixedHeight;

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        // Drops any earlier player and surface first, which also resets prepared, so the old
        // video's state cannot carry over to the new one.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (isAvailable()) {
                attachSurface(getSurfaceTexture());
            }
            // Preparation is asynchronous. If setDataSource or this call throws, the error is only
            // logged. The player stays non-null but never prepared, so the getters return 0 and
            // start only records the request.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("FixedTextureVideoView", "setVideoURI", e);
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.fromFile(new java.io.File(path)));
    }

    public int getCurrentPosition() {
        // The prepared guard keeps the player from being queried before preparation. It also
        // covers the time after release, because release clears prepared.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive to take effect; for example setFixedSize(720, 0) falls back
        // to normal measuring. A fixed size ignores the parent's measure specs.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Attaches only when a video was already set. Otherwise setVideoURI attaches the surface
        // later through its isAvailable check.
        if (player != null) {
            attachSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            player.setSurface(null);
        }
        releaseSurface();
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves the window, so a later setVideoURI is needed to
        // play again.
        release();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        releaseSurface();
        prepared = false;
    }

    private void attachSurface(SurfaceTexture texture) {
        // The new Surface is handed to the player before the old one is released, so the player
        // never holds a released surface.
        Surface old = videoSurface;
        videoSurface = new Surface(texture);
        player.setSurface(videoSurface);
        if (old != null) {
            old.release();
        }
    }

    private void releaseSurface() {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }
}
