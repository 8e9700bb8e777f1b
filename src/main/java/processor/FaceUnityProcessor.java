/*
 * Forwards beauty, reshape, filter and makeup levels straight to the face-effects SDK as named
 * item params, and keeps the latest photo frame and video source the renderers hand in. Capture
 * and saving are queued on one single-thread executor: takePicture renders the stored frame for
 * the capture callback, and stopRecording encodes the stored video source into a cache file or,
 * from Android Q on, the callback's descriptor. startRecording sets the recording flag and
 * stopRecording clears it before it schedules the write; both callbacks run on the executor's
 * thread, not the main thread.
 */
package processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.faceunity.entity.MakeupItem;

import effect.EffectResource;
import face.control.FaceUnityControlListener;
import faceeffects.FaceEffectsSdk;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts the frames of a photo or a video (from ImageRenderer or VideoRenderer) through the face-effects SDK
 * with the loaded effect and the beauty, filter and makeup levels; captures the rendered photo and records
 * the rendered video. Capture and recording run on the processor's own thread, as the GL thread does.
 */
public class FaceUnityProcessor implements FaceUnityControlListener {
    private static final String TAG = "FaceUnityProcessor";

    /**
     * stopRecording calls onSaveFinished and, on Q and later, getOutputFileDescriptor, both from
     * the executor thread.
     */
    public interface RecordCallback {
        /** Recording progress, 0..100. */
        void onProgressChanged(int progress);

        /** A recording ended: the file written (null when written to the output descriptor), 0 or an error. */
        void onSaveFinished(File tempFile, int error);

        /** Where a recording goes from Android 11 on (a MediaStore item opened for writing). */
        FileDescriptor getOutputFileDescriptor();

        int getVideoWidth2();

        int getVideoHeight2();

        int getCameraId();
    }

    /**
     * Gets the SDK-rendered photo on the executor thread, once for each takePicture that found a
     * frame.
     */
    public interface CaptureCallback {
        void onPhotoCaptured(Bitmap bitmap);
    }

    /**
     * Each setter returns the builder for chaining; build hands the builder itself to the private
     * constructor, which reads the context, both callbacks and the default effect.
     */
    public static class Builder {
        private final Context context;
        private RecordCallback recordCallback;
        private CaptureCallback captureCallback;
        private EffectResource defaultEffect;
        private int inputType;
        private int processMode;
        private int encoderType;
        private int maxFaces;
        private boolean needRotate;
        private boolean frontCamera;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder setRecordCallback(RecordCallback callback) {
            this.recordCallback = callback;
            return this;
        }

        public Builder setCaptureCallback(CaptureCallback callback) {
            this.captureCallback = callback;
            return this;
        }

        public Builder setNeedRotate(boolean needRotate) {
            this.needRotate = needRotate;
            return this;
        }

        public Builder setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
            return this;
        }

        public Builder setDefaultEffect(EffectResource effect) {
            this.defaultEffect = effect;
            return this;
        }

        /** 0: a photo, 1: a video. */
        public Builder setProcessMode(int processMode) {
            this.processMode = processMode;
            return this;
        }

        public Builder setEncoderType(int encoderType) {
            this.encoderType = encoderType;
            return this;
        }

        public Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public FaceUnityProcessor build() {
            return new FaceUnityProcessor(this);
        }
    }

    private final Context context;
    private final RecordCallback recordCallback;
    private final CaptureCallback captureCallback;
    /**
     * One thread, so captures and recording writes run in the order they are queued and never
     * overlap.
     */
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor();
    /**
     * Volatile, so the executor thread reads the latest frame or source set from another thread.
     */
    private volatile Bitmap frame;
    private volatile Uri videoSource;
    private volatile boolean recording;

    private FaceUnityProcessor(Builder builder) {
        // The application context outlives any screen and later serves the content resolver and
        // the cache directory.
        context = builder.context.getApplicationContext();
        recordCallback = builder.recordCallback;
        captureCallback = builder.captureCallback;
        // A default effect is loaded into the SDK at once, on the thread that calls build.
        if (builder.defaultEffect != null) {
            loadEffect(builder.defaultEffect);
        }
    }

    /** The photo frame that ImageRenderer draws. */
    void onImageFrame(Bitmap bitmap) {
        // Only the latest frame is kept; takePicture renders whichever frame is stored when its
        // task runs.
        frame = bitmap;
    }

    /** The video that VideoRenderer plays. */
    void onVideoSource(Uri uri) {
        videoSource = uri;
    }

    public void loadEffect(EffectResource effect) {
        // A null effect sends a null path to the SDK.
        FaceEffectsSdk.loadItem(effect == null ? null : effect.getPath());
    }

    /** A tap on the preview, for effects that react to touch. */
    public void onEffectTouch() {
        FaceEffectsSdk.setItemParam("touch", 1);
    }

    public void setBeautyEnabled(boolean enabled) {
        FaceEffectsSdk.setItemParam("beauty_enabled", enabled ? 1 : 0);
    }

    /** Renders the current photo frame and hands it to the capture callback. */
    public void takePicture() {
        // The frame is read when the queued task runs, not when takePicture is called, and only
        // after any earlier capture or save has finished.
        renderThread.execute(() -> {
            Bitmap input = frame;
            // With no frame yet or no capture callback the request does nothing and no callback
            // fires.
            if (input != null && captureCallback != null) {
                captureCallback.onPhotoCaptured(FaceEffectsSdk.renderFrame(input));
            }
        });
    }

    /** Starts recording the rendered video as the renderer plays it; withAudio keeps its sound. */
    public void startRecording(boolean withAudio) {
        // Only raises the flag that stopRecording checks; all encoding happens in stopRecording.
        recording = true;
    }

    public boolean isVideoRecording() {
        return recording;
    }

    /** Ends a recording: finish writes it and reports it to the record callback; otherwise it is dropped. */
    public void stopRecording(boolean finish) {
        // A stop with no recording in progress, a second stop included, returns without calling
        // the callback.
        if (!recording) {
            return;
        }
        // Cleared before the write is queued, so isVideoRecording turns false at once and a
        // further stop is ignored.
        recording = false;
        // With finish false nothing is written and onSaveFinished is not called.
        if (!finish) {
            return;
        }
        renderThread.execute(() -> {
            File tempFile = null;
            int error = 0;
            OutputStream out = null;
            // Try-with-resources closes the source stream whether encoding succeeds or throws.
            try (InputStream in = context.getContentResolver().openInputStream(videoSource)) {
                // From Q on, output goes to the callback's descriptor and tempFile stays null, so
                // the callback receives null; before Q a cache file named record_ plus the current
                // time in milliseconds plus .mp4 is created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    out = new FileOutputStream(recordCallback.getOutputFileDescriptor());
                } else {
                    tempFile = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
                    out = new FileOutputStream(tempFile);
                }
                FaceEffectsSdk.encodeVideo(in, out);
                if (tempFile != null) {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "stopRecording", e);
                error = 1;
                // Before Q, a failed write closes its stream quietly and deletes the partial cache
                // file.
                if (tempFile != null) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    tempFile.delete();
                }
            }
            // Reached after success and failure alike, on the executor thread, with error 0 or 1.
            recordCallback.onSaveFinished(tempFile, error);
        });
    }

    /**
     * Every float level goes through this one SDK call, keyed by the SDK's param name and passed
     * on unchanged, with no clamping.
     */
    private static void set(String name, float level) {
        FaceEffectsSdk.setItemParam(name, level);
    }

    /**
     * Each override maps one interface level onto one SDK param, e.g. setRemovePouch(0.5f) sets
     * remove_pouch_strength to 0.5.
     */
    @Override
    public void setBlurLevel(float level) {
        set("blur_level", level);
    }

    @Override
    public void setColorLevel(float level) {
        set("color_level", level);
    }

    @Override
    public void setRedLevel(float level) {
        set("red_level", level);
    }

    @Override
    public void setEyeBright(float level) {
        set("eye_bright", level);
    }

    @Override
    public void setToothWhiten(float level) {
        set("tooth_whiten", level);
    }

    @Override
    public void setRemovePouch(float level) {
        set("remove_pouch_strength", level);
    }

    @Override
    public void setNasolabialFolds(float level) {
        set("remove_nasolabial_folds_strength", level);
    }

    @Override
    public void setSkinDetect(float level) {
        set("skin_detect", level);
    }

    @Override
    public void setEyeEnlarging(float level) {
        set("eye_enlarging", level);
    }

    @Override
    public void setCheekThinning(float level) {
        set("cheek_thinning", level);
    }

    @Override
    public void setCheekV(float level) {
        set("cheek_v", level);
    }

    @Override
    public void setCheekNarrow(float level) {
        set("cheek_narrow", level);
    }

    @Override
    public void setCheekSmall(float level) {
        set("cheek_small", level);
    }

    @Override
    public void setChinIntensity(float level) {
        set("intensity_chin", level);
    }

    @Override
    public void setForeheadIntensity(float level) {
        set("intensity_forehead", level);
    }

    @Override
    public void setNoseIntensity(float level) {
        set("intensity_nose", level);
    }

    @Override
    public void setMouthIntensity(float level) {
        set("intensity_mouth", level);
    }

    @Override
    public void setCanthusIntensity(float level) {
        set("intensity_canthus", level);
    }

    @Override
    public void setEyeSpace(float level) {
        set("intensity_eye_space", level);
    }

    @Override
    public void setEyeRotate(float level) {
        set("intensity_eye_rotate", level);
    }

    @Override
    public void setLongNose(float level) {
        set("intensity_long_nose", level);
    }

    @Override
    public void setPhiltrum(float level) {
        set("intensity_philtrum", level);
    }

    @Override
    public void setSmile(float level) {
        set("intensity_smile", level);
    }

    @Override
    public void selectFilter(String name) {
        // The filter is chosen by name here; its strength is set separately through
        // setFilterLevel.
        FaceEffectsSdk.setItemParam("filter_name", name);
    }

    @Override
    public void setFilterLevel(float level) {
        set("filter_level", level);
    }

    @Override
    public void selectMakeup(List<MakeupItem> items) {
        FaceEffectsSdk.setItemParam("makeup", items);
    }

    @Override
    public void setMakeupIntensity(float intensity) {
        set("makeup_intensity", intensity);
    }
}
