package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import beauty.camera.sticker.photoeditor.R;

import callback.ActivityCallback;

/**
 * The effects editor's beauty panel: the camera's beauty, filter and makeup panel with the editor's bar
 * (apply again to the video, HD capture to the photo editor, close).
 */
public class BeautyControlView extends BeautyCameraControlView {
    public interface OnEffectListener {
        void setBeautyEnabled(boolean open);

        void onBeautyLevelChanged(int value);
    }

    public interface OnItemClickListener {
        void onReprocessClick();

        void onCloseClick();
    }

    public interface DialogListener {
        void onDialogDismissed();
    }

    private OnItemClickListener onItemClickListener;
    private DialogListener dialogListener;
    private ActivityCallback activityCallback;
    private boolean filterShown;
    private boolean initialized;

    public BeautyControlView(Context context) {
        this(context, null);
    }

    public BeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View bar = LayoutInflater.from(context).inflate(R.layout.layout_beauty_editor_bar, this, false);
        addView(bar);
        bar.findViewById(R.id.beauty_editor_reprocess).setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onReprocessClick();
            }
        });
        bar.findViewById(R.id.beauty_editor_close).setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onCloseClick();
            }
        });
        bar.findViewById(R.id.beauty_editor_hd).setOnClickListener(v -> {
            if (activityCallback != null) {
                activityCallback.onShutterPressed();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setActivityCallback(ActivityCallback callback) {
        this.activityCallback = callback;
    }

    /** Starts the panel for the screen's camera type with the levels of a photo or a video. */
    public void initBeautyParams(int cameraType, int params) {
        initWithMode(cameraType, params);
        initialized = true;
    }

    @Override
    protected void onDialogDismissed() {
        if (dialogListener != null) {
            dialogListener.onDialogDismissed();
        }
    }

    @Override
    public void setFilterMode(boolean mode) {
        filterShown = mode;
        super.setFilterMode(mode);
    }

    /** Folds the level sliders away. */
    public void collapse() {
        if (initialized) {
            findViewById(R.id.beauty_seek_bar).setVisibility(INVISIBLE);
            findViewById(R.id.filter_seek_bar).setVisibility(INVISIBLE);
            findViewById(R.id.camera_compare_btn).setVisibility(INVISIBLE);
        }
    }

    /** Shows the panel as it was left (beauty or filters) when it comes back. */
    public void refreshState() {
        if (initialized) {
            setFilterMode(filterShown);
        }
    }
}
