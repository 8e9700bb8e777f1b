/*
 * Runs video playback through one shared MediaPlayer, moving every blocking or state-changing
 * player call onto a background HandlerThread and sending results back to listeners on the main
 * thread. Callers post commands such as setDataSource, prepare, start, pause and seekTo, which
 * become messages handled by playerCallback. That callback sends error, prepared, completion and
 * progress messages to uiCallback. The state field tracks the player's state and gates which
 * commands take effect. onCreate must run, through bindLifecycle, before any other call, because
 * it creates the thread and the player. The usual order is setDataSource, then prepare, then
 * start, and any error rebuilds the player through INIT_PLAYER.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import h9.ProgressListener
import java.io.IOException
import android.util.Log

/**
 * The constructor is private, so instances come only from getInstance. Implementing
 * OnCompletionListener lets each new MediaPlayer report the end of playback back to this object,
 * and observing the lifecycle is what creates and later tears down the player thread.
 */
class PlayerController private constructor(context: Context) :
    MediaPlayer.OnCompletionListener, DefaultLifecycleObserver {

    /**
     * Assigned in onCreate and replaced by INIT_PLAYER. Setters that reach it directly, such as
     * setOnErrorListener, throw UninitializedPropertyAccessException if they are called before
     * onCreate.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Read on the player thread by INIT_DATA_SOURCE. While it is null, that message does nothing.
     */
    private var uri: Uri? = null
    /**
     * Applied to the player when a source is loaded or when SET_LOOPING is handled.
     */
    private var looping = false
    /**
     * Used by MediaPlayer.setDataSource, and replaced on every later getInstance call.
     */
    private var appContext: Context = context
    private lateinit var playerHandler: Handler
    /**
     * Holds one of the state constants. It is written by the player thread and by onCompletion,
     * and read by isReadyState and isPlaying on whichever thread calls them.
     */
    private var state: Int = IDLE
    /**
     * Starts as true, so playback is silent until setMuted(false) is called.
     */
    private var muted = true

    /**
     * The prepared, completion and progress listeners are only stored and are called from
     * uiCallback. The error, info and size-changed listeners are also set on mediaPlayer, and
     * newMediaPlayer applies them again to every replacement player.
     */
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null
    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var progressListener: ProgressListener? = null
    private var onInfoListener: MediaPlayer.OnInfoListener? = null
    private var onVideoSizeChangedListener: MediaPlayer.OnVideoSizeChangedListener? = null

    /**
     * Runs on the main looper. Each known code returns true, and any other code falls through as
     * unhandled.
     */
    private val uiCallback: Handler.Callback = Handler.Callback { msg ->
        when (msg.what) {
            ON_ERROR -> {
                // The extra value is arg1, which the player thread sets to 0 after an IOException
                // and to 1 after an IllegalStateException.
                onErrorListener?.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, msg.arg1)
                true
            }

            ON_COMPLETE -> {
                onCompletionListener?.onCompletion(mediaPlayer)
                true
            }

            ON_PREPARED -> {
                onPreparedListener?.onPrepared(mediaPlayer)
                true
            }

            MSG_PLAYING_PROGRESS -> {
                // arg1 is the position and arg2 is the duration, both in milliseconds. getDuration
                // returns -1 if reading the duration fails.
                progressListener?.onProgress(msg.arg1, msg.arg2)
                // Reposts the next sample to the player thread after each report, so progress
                // keeps cycling between the two threads with no delay. This also drops any other
                // queued progress sample.
                playerHandler.removeMessages(PLAYING_PROGRESS)
                playerHandler.sendEmptyMessage(PLAYING_PROGRESS)
                true
            }

            else -> false
        }
    }

    /**
     * Bound to the main looper when the object is built, so unlike playerHandler it exists before
     * onCreate.
     */
    private val uiHandler: Handler =
        Handler(Looper.getMainLooper(), uiCallback)

    /**
     * Runs on the "gallery-media-player" thread. Every MediaPlayer call that can block or change
     * state goes through here, and results reach the main thread through uiHandler.
     */
    private val playerCallback: Handler.Callback = Handler.Callback { msg ->
        when (msg.what) {
            // A sample is taken only while the state is STARTED. If the state is anything else,
            // nothing is sent to the main thread, no repost follows, and the progress loop ends.
            PLAYING_PROGRESS -> {
                if (isPlaying()) {
                    try {
                        val currentPosition = getCurrentPosition()
                        val duration = getDuration()

                        val message = Message()
                        message.what = MSG_PLAYING_PROGRESS
                        message.arg1 = currentPosition
                        message.arg2 = duration
                        uiHandler.sendMessage(message)
                    } catch (e: IllegalStateException) {
                        val errorMessage = Message()
                        errorMessage.what = ON_ERROR
                        errorMessage.arg1 = 1
                        uiHandler.sendMessage(errorMessage)
                        // Drops every pending command and rebuilds the player. Callers must then
                        // call setDataSource and prepare again before playback can resume.
                        resetPlayer()
                    }
                }
                true
            }

            PAUSE -> {
                // Ignored unless the state is STARTED, so a pause before start or after completion
                // leaves the state unchanged.
                if (isPlaying()) {
                    mediaPlayer.pause()
                    state = PAUSED
                    // Clearing progress messages on both queues is what stops the progress loop.
                    playerHandler.removeMessages(PLAYING_PROGRESS)
                    uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
                }
                true
            }

            // Sent only by onDestroy. The state returns to IDLE, but mediaPlayer still points at
            // the released instance until onCreate runs again.
            PLAYER_RELEASE -> {
                try {
                    if (isPlaying()) {
                        mediaPlayer.pause()
                    }
                    mediaPlayer.release()
                    state = IDLE
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Player IllegalStateException  " + e.message)
                }
                false
            }

            SURFACE_INIT -> {
                try {
                    val temp = msg.obj
                    // Any object that is not a Surface is ignored.
                    if (temp is Surface) {
                        mediaPlayer.setSurface(temp)
                    }
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Player IllegalStateException  " + e.message)
                }
                false
            }

            // reset() returns the player to its idle state, so a new source can be loaded from any
            // state. The state then moves from IDLE to INITIALIZED, and prepare() must follow
            // before start.
            INIT_DATA_SOURCE -> {
                uri?.let {
                    try {
                        if (isPlaying()) {
                            mediaPlayer.pause()
                            state = PAUSED
                        }
                        mediaPlayer.reset()

                        state = IDLE
                        mediaPlayer.setDataSource(appContext, it)
                        // Looping is set again for every source, so a value stored with setLooping
                        // before setDataSource takes effect here.
                        mediaPlayer.isLooping = looping
                        state = INITIALIZED
                    } catch (e: IOException) {
                        val errorMessage = Message()
                        errorMessage.what = ON_ERROR
                        errorMessage.arg1 = 0
                        uiHandler.sendMessage(errorMessage)
                        resetPlayer()
                    } catch (e: IllegalStateException) {
                        val errorMessage = Message()
                        errorMessage.what = ON_ERROR
                        errorMessage.arg1 = 1
                        uiHandler.sendMessage(errorMessage)
                        resetPlayer()
                    }
                }
                true
            }

            PREPARE -> {
                // Acts only in INITIALIZED. Because prepare() here is synchronous and blocks, it
                // runs on the player thread. Messages run in the order they were sent, so calling
                // prepare() right after setDataSource() works.
                if (state == INITIALIZED) {
                    try {
                        mediaPlayer.prepare()
                        state = PREPARED

                        uiHandler.sendEmptyMessage(ON_PREPARED)
                    } catch (e: IOException) {
                        val errorMessage = Message()
                        errorMessage.what = ON_ERROR
                        errorMessage.arg1 = 0
                        uiHandler.sendMessage(errorMessage)
                        resetPlayer()
                    } catch (e: IllegalStateException) {
                        val errorMessage = Message()
                        errorMessage.what = ON_ERROR
                        errorMessage.arg1 = 1
                        uiHandler.sendMessage(errorMessage)
                        resetPlayer()
                    }
                }
                true
            }

            START -> {
                // Allowed from PREPARED, PAUSED or COMPLETE. Volume is applied after every start,
                // from the stored muted flag.
                if (isReadyState()) {
                    try {
                        mediaPlayer.start()
                        state = STARTED
                        // start() also queues a sample right after START. Either sample reports
                        // only while the state is STARTED.
                        playerHandler.sendEmptyMessage(PLAYING_PROGRESS)
                        if (muted) {
                            mediaPlayer.setVolume(0f, 0f)
                        } else {
                            mediaPlayer.setVolume(1f, 1f)
                        }
                    } catch (e: IllegalStateException) {
                        Log.e(TAG, "Player IllegalStateException  " + e.message)
                    }
                }
                true
            }

            // Applies the stored flag to the current player. setLoopingAndApply is the only
            // sender.
            SET_LOOPING -> {
                try {
                    mediaPlayer.isLooping = looping
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Player IllegalStateException: $e ")
                }

                false
            }

            INIT_PLAYER -> {
                // Used by resetPlayer after errors. If reset or release throws, mediaPlayer is not
                // replaced and the state is left as it was.
                if (isPlaying()) {
                    mediaPlayer.pause()
                    state = PAUSED
                }
                try {
                    // The current instance is reset, released and then replaced by a fresh
                    // MediaPlayer, which returns the controller to IDLE.
                    mediaPlayer.reset()
                    mediaPlayer.release()
                    mediaPlayer = newMediaPlayer()
                    state = IDLE
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Player IllegalStateException  " + e.message)
                }
                false
            }

            SEEK_TO -> {
                // msg.obj is a fraction of the duration. For example, 0.25 with a duration of
                // 40000 ms seeks to 10000 ms. On API 26 and later it seeks to the closest frame,
                // and on older levels it uses the int overload. An obj that is not a Float is
                // ignored.
                if (isReadyState() || isPlaying()) {
                    val temp = msg.obj

                    if (temp is Float) {
                        val position = getDuration() * temp
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mediaPlayer.seekTo(
                                    position.toLong(),
                                    MediaPlayer.SEEK_CLOSEST
                                )
                            } else {
                                mediaPlayer.seekTo(position.toInt())
                            }
                        } catch (e: IllegalStateException) {
                            Log.e(TAG, "Player IllegalStateException  " + e.message)
                        }
                    }
                }
                false
            }

            else -> return@Callback false
        }
    }

    /**
     * Returns the duration in milliseconds, or -1 when the player is neither ready nor playing, or
     * when reading it throws.
     */
    private fun getDuration(): Int {
        return if (isReadyState() || isPlaying()) {
            try {
                mediaPlayer.duration
            } catch (e: IllegalStateException) {
                Log.d(TAG, "Player IllegalStateException:" + e.message)
                -1
            }
        } else {
            -1
        }
    }

    /**
     * Returns the position in milliseconds, or -1 under the same conditions as getDuration.
     */
    private fun getCurrentPosition(): Int {
        return if (isReadyState() || isPlaying()) {
            try {
                mediaPlayer.currentPosition
            } catch (e: IllegalStateException) {
                Log.d(TAG, "Player IllegalStateException:" + e.message)
                -1
            }
        } else {
            -1
        }
    }

    /**
     * Removes every queued player-thread command, including the progress loop, before queuing
     * INIT_PLAYER. Messages already sent to uiHandler, such as ON_ERROR, are still delivered.
     */
    private fun resetPlayer() {
        playerHandler.removeCallbacksAndMessages(null)
        playerHandler.sendEmptyMessage(INIT_PLAYER)
    }

    /**
     * Stored only. It is called on the main thread after PREPARE succeeds.
     */
    fun setOnPreparedListener(prepareListener: MediaPlayer.OnPreparedListener) {
        this.onPreparedListener = prepareListener
    }

    /**
     * Set on the current player and kept so that newMediaPlayer applies it to any replacement.
     */
    fun setOnVideoSizeChangedListener(sizeChangedListener: MediaPlayer.OnVideoSizeChangedListener) {
        onVideoSizeChangedListener = sizeChangedListener
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener)
    }

    fun setSurface(surface: Surface) {
        // Removing an unapplied surface first means only the latest surface is set.
        playerHandler.removeMessages(SURFACE_INIT)
        val msg = Message()
        msg.what = SURFACE_INIT
        msg.obj = surface
        playerHandler.sendMessage(msg)
    }

    /**
     * Clears every pending command, including any queued prepare, start or seek, so earlier
     * requests never run against the new source. Stale progress samples are dropped as well.
     */
    fun setDataSource(uri: Uri) {
        this.uri = uri
        playerHandler.removeCallbacksAndMessages(null)
        playerHandler.sendEmptyMessage(INIT_DATA_SOURCE)
        uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
    }

    fun start() {
        // Dropping old samples keeps a position from before the start from being reported.
        // Repeated start or progress requests collapse into one.
        uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
        playerHandler.removeMessages(START)
        playerHandler.sendEmptyMessage(START)
        playerHandler.removeMessages(PLAYING_PROGRESS)
        playerHandler.sendEmptyMessage(PLAYING_PROGRESS)
    }

    /**
     * Only forwards to the default. A lifecycle pause does not pause playback, so callers must
     * call pause().
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    /**
     * Creates a new thread and player on each onCreate. Nothing else in this class works until
     * this has run.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val handlerThread = HandlerThread("gallery-media-player")
        handlerThread.start()
        playerHandler = Handler(handlerThread.looper, playerCallback)
        mediaPlayer = newMediaPlayer()
        state = IDLE
    }

    /** A fresh player with the stream type, screen-on and the listeners set so far. */
    private fun newMediaPlayer() = MediaPlayer().apply {
        setAudioStreamType(AudioManager.STREAM_MUSIC)
        setScreenOnWhilePlaying(true)
        setOnCompletionListener(this@PlayerController)
        setOnErrorListener(onErrorListener)
        setOnInfoListener(onInfoListener)
        setOnVideoSizeChangedListener(onVideoSizeChangedListener)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    /**
     * Registers this object as an observer. If the owner is already past CREATED, androidx
     * Lifecycle delivers onCreate right away.
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Covers the states from which start, seek and reading the duration or position are allowed.
     */
    fun isReadyState(): Boolean {
        return state == PREPARED || state == PAUSED || state == COMPLETE
    }

    fun isPlaying(): Boolean {
        return state == STARTED
    }

    /**
     * MediaPlayer calls this only when playback ends without looping. Removing ON_COMPLETE before
     * sending it keeps at most one completion pending.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        state = COMPLETE
        uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
        playerHandler.removeMessages(PLAYING_PROGRESS)

        uiHandler.removeMessages(ON_COMPLETE)
        uiHandler.sendEmptyMessage(ON_COMPLETE)
    }

    /**
     * PLAYER_RELEASE is queued after the queue is cleared, and quitSafely still handles messages
     * that are already due, so the release runs before the looper stops. Later commands go to the
     * stopped looper until onCreate runs again.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        playerHandler.removeCallbacksAndMessages(null)
        uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
        playerHandler.sendEmptyMessage(PLAYER_RELEASE)
        playerHandler.looper.quitSafely()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Stops the progress loop from the caller's side at once, while the pause itself runs on the
     * player thread.
     */
    fun pause() {
        playerHandler.removeMessages(PAUSE)
        playerHandler.sendEmptyMessage(PAUSE)

        playerHandler.removeMessages(PLAYING_PROGRESS)
        uiHandler.removeMessages(MSG_PLAYING_PROGRESS)
    }

    /**
     * Repeated calls collapse into one message, which acts only in INITIALIZED.
     */
    fun prepare() {
        playerHandler.removeMessages(PREPARE)
        playerHandler.sendEmptyMessage(PREPARE)
    }

    /**
     * A newer seek replaces one that has not run yet. The fraction is not range-checked here.
     */
    fun seekTo(progress: Float) {
        playerHandler.removeMessages(SEEK_TO)
        val message = Message()
        message.what = SEEK_TO
        message.obj = progress
        playerHandler.sendMessage(message)
    }

    /**
     * Only stores the flag, which takes effect at the next setDataSource.
     */
    fun setLooping(isLooping: Boolean) {
        looping = isLooping
    }

    /**
     * Stores the flag and also sets it on the current player through SET_LOOPING.
     */
    fun setLoopingAndApply(isLooping: Boolean) {
        looping = isLooping
        playerHandler.removeMessages(SET_LOOPING)
        playerHandler.sendEmptyMessage(SET_LOOPING)
    }

    /**
     * When the player is ready or playing, the volume changes at once on the calling thread.
     * Otherwise the flag is applied at the next START.
     */
    fun setMuted(isMuted: Boolean) {
        muted = isMuted
        if (isReadyState() || isPlaying()) {
            if (isMuted) mediaPlayer.setVolume(0f, 0f) else mediaPlayer.setVolume(1f, 1f)
        }
    }

    /**
     * Stored only. It is called on the main thread through ON_COMPLETE.
     */
    fun setOnCompletionListener(completionListener: MediaPlayer.OnCompletionListener) {
        onCompletionListener = completionListener
    }

    /**
     * Also set on the current player and applied again to each replacement.
     */
    fun setOnErrorListener(errorListener: MediaPlayer.OnErrorListener) {
        onErrorListener = errorListener
        mediaPlayer.setOnErrorListener(errorListener)
    }

    fun setOnInfoListener(infoListener: MediaPlayer.OnInfoListener) {
        onInfoListener = infoListener
        mediaPlayer.setOnInfoListener(infoListener)
    }

    /**
     * Receives position and duration samples on the main thread while playing.
     */
    fun setProgressListener(listener: ProgressListener) {
        this.progressListener = listener
    }

    companion object {
        private const val TAG = "PlayerController"

        /**
         * The single controller shared by every getInstance caller.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: PlayerController? = null

        // 播放状态
        private const val IDLE = 1
        private const val INITIALIZED = 2
        private const val PREPARED = 3
        private const val STARTED = 4
        private const val PAUSED = 5
        private const val COMPLETE = 7

        // playerHandler消息
        private const val INIT_PLAYER = 6
        /**
         * Message codes and state codes are separate sets and are never compared with each other,
         * so overlaps such as PAUSED and PLAYING_PROGRESS both equal to 5 do not clash.
         */
        private const val PLAYING_PROGRESS = 5
        private const val INIT_DATA_SOURCE = 1
        private const val PREPARE = 2
        private const val START = 3
        private const val PAUSE = 4
        private const val SEEK_TO = 7
        private const val SURFACE_INIT = 8
        private const val PLAYER_RELEASE = 9
        private const val SET_LOOPING = 16

        // playerHandler2消息
        private const val MSG_PLAYING_PROGRESS = 20
        private const val ON_ERROR = 18
        private const val ON_PREPARED = 17
        private const val ON_COMPLETE = 19

        /**
         * Synchronized, so that concurrent first calls build only one instance. Later calls only
         * swap the context used for future data sources.
         */
        @Synchronized
        fun getInstance(appContext: Context): PlayerController {
            if (instance == null) {
                instance = PlayerController(appContext)
            } else {
                instance!!.appContext = appContext
            }
            return instance!!
        }
    }
}
