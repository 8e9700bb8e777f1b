package beauty.camera.sticker;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import beauty.camera.sticker.remote.entity.EffectBean;

import face.control.FaceUnityControlListener;

import java.io.IOException;

/**
 * Requests audio focus in onResume and gives it up in onPause. At most one effect track plays at a time, and
 * it loops until stopped.
 */
public final class AudioObserver implements DefaultLifecycleObserver {
    private MediaPlayer mediaPlayer;
    private Context context;
    private AudioFocusRequest focusRequest;
    private FaceUnityControlListener listener;
    private Handler handler;

    public AudioObserver(Context context, FaceUnityControlListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Asks for full audio focus for media playback. On API 26+ the request object is kept in
     * focusRequest because onPause must abandon that same request.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Sends the playback position to the listener every 50 ms while the track is playing. It
     * reposts itself on every run until stopMusic removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && listener != null) {
                listener.onProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(progressRunnable, 50);
        }
    };

    /**
     * Any previous player is stopped and released first, so only one player exists. Only effects
     * with type id 8 get music; any other effect just ends the current track.
     */
    public void playMusic(EffectBean bean) {
        stopMusic();
        if (bean.getTypeId() != 8) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        try {
            mediaPlayer.setDataSource(bean.getModelPath());
            //通过音频流的类型设置音频的类型。
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 异步准备
            mediaPlayer.prepareAsync();
            //设置mediaPlayer到缓冲是的监听事件
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            //设置当mediaPlayer音频等准备完播放的监听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // Position polling starts only after preparation finishes, so
                    // getCurrentPosition is never read before the player is prepared.
                    handler.postDelayed(progressRunnable, 50);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Seeking back to 0 on completion makes the track loop until stopMusic is
                    // called.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            Log.e("AudioObserver", "playMusic: ", e);
            // Released and cleared so that stopMusic skips a player whose data source failed to load.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopMusic() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Playback stops before focus is abandoned. On API 26+ the focusRequest built in onResume is needed
     * here.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        stopMusic();
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }
}
