/*
 * onCreate reads the setup from the arguments, and onViewCreated wires the buttons and the view's
 * listener. It then decodes the photo and waits for the view's first non-empty layout before
 * handing it the photo and starting segmentation on a worker thread. The mask comes back on the
 * main thread and is applied as a preview. A save tap applies it again with the save flag set. The
 * view's listener passes each result to both the CutoutCallback and the OnCutoutListener, either
 * of which may be null, and a saved finish dismisses the fragment unless the arguments turned that
 * off.
 */
package com.fenvaro.aicutoutlib;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.aicutoutlib.view.MyAiCutoutView;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import segmentation.SegmentationModel;

/**
 * The AI cutout editor: loads the photo, has the segmentation model cut the subject out, lets the
 * user refine it in MyAiCutoutView (lasso, erase, restore, undo, redo, pinch zoom) and saves it,
 * handing the result to the CutoutCallback. Shown as a dialog, or embedded when added to a
 * container.
 */
public class AiCutoutDialogFragment extends DialogFragment {
    private CutoutCallback cutoutCallback;
    private OnCutoutListener onCutoutListener;
    private MyAiCutoutView cutoutView;
    private View undoButton, redoButton, saveButton;
    /**
     * Chooses the source in loadPhoto. setImageUri sets it true, but onCreate reads "isUri" with
     * the current value as its default, so an explicit false argument overrides a uri set earlier.
     */
    private boolean isUri;
    private Uri imageUri;
    private String imagePath;
    /**
     * Replaced by the "SaveType" argument in onCreate and passed to the view before it gets a
     * photo.
     */
    private int saveType = 3;
    /**
     * When the "key_dismiss_cutout" argument is false, the fragment stays after a saved finish and
     * the host must remove it.
     */
    private boolean dismissCutout = true;

    public interface CutoutCallback {
        void onCutoutDone(Bitmap previewBitmap, String dirPath, CutoutParameter parameter);

        void onCancel();

        void onOriginResult(Bitmap originBitmap, String touchOriginPath, CutoutParameter cutoutParameter);

        void onCutoutBitmaps(Bitmap originBitmap, Bitmap cutoutBitmap, CutoutParameter cutoutParameter);

        void onCutoutSaved(Bitmap previewBitmap, String dirPath, CutoutParameter parameter);
    }

    /** The background editor's listener: told of the saved cutout (and of the others' results). */
    public interface OnCutoutListener {
        void onCutoutSaved(Bitmap trueBitmap, String newImagePath, CutoutParameter par);

        void onFeatureRequested();

        void onCutoutCreated(Bitmap trueBitmap, String newImagePath, CutoutParameter par);

        void onBitmapsCreated(Bitmap trueBitmap, Bitmap thumbBitmap, CutoutParameter par);
    }

    public void setCutoutCallback(CutoutCallback cutoutCallback) {
        this.cutoutCallback = cutoutCallback;
    }

    public void setOnCutoutListener(OnCutoutListener onCutoutListener) {
        this.onCutoutListener = onCutoutListener;
    }

    /** The photo to cut out, given after the arguments (which then carry no image). */
    public void setImageUri(Uri uri) {
        this.imageUri = uri;
        this.isUri = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Throws when no arguments were set, so the fragment needs a Bundle even when the photo
        // comes from setImageUri.
        Bundle args = requireArguments();
        saveType = args.getInt("SaveType", 3);
        isUri = args.getBoolean("isUri", isUri);
        String uri = args.getString("imageUri");
        if (uri != null) {
            // The uri is replaced only when the argument is present, so one given earlier through
            // setImageUri survives.
            imageUri = Uri.parse(uri);
        }
        imagePath = args.getString("imagePath");
        dismissCutout = args.getBoolean("key_dismiss_cutout", true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_cutout_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        cutoutView = view.findViewById(R.id.ai_cutout_view);
        undoButton = view.findViewById(R.id.ai_cutout_undo);
        redoButton = view.findViewById(R.id.ai_cutout_redo);
        saveButton = view.findViewById(R.id.ai_cutout_save);
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        // Only onCutoutFinished enables save, so no save can start before the view has reported a
        // finished cutout.
        saveButton.setEnabled(false);
        view.findViewById(R.id.ai_cutout_cancel).setOnClickListener(v -> {
            if (cutoutCallback != null) {
                cutoutCallback.onCancel();
            }
            // Allows state loss, so cancelling still closes the dialog after the host has saved
            // its state.
            dismissAllowingStateLoss();
        });
        saveButton.setOnClickListener(v -> {
            // The flag is set before the mask is applied. onCutoutFinished clears it again when
            // the view reports a saved finish.
            cutoutView.setSave(true);
            cutoutView.applyAiMask(true);
        });
        view.findViewById(R.id.ai_cutout_lasso).setOnClickListener(v -> cutoutView.setOperateMode(0));
        view.findViewById(R.id.ai_cutout_erase).setOnClickListener(v -> cutoutView.setOperateMode(1));
        view.findViewById(R.id.ai_cutout_restore).setOnClickListener(v -> cutoutView.setOperateMode(3));
        // undo and redo return a state code, not a boolean. setStepButtons maps it to the two
        // buttons.
        undoButton.setOnClickListener(v -> setStepButtons(cutoutView.undo()));
        redoButton.setOnClickListener(v -> setStepButtons(cutoutView.redo()));
        cutoutView.setSaveType(saveType);
        cutoutView.setDrawMode(true);
        cutoutView.setCutoutViewListener(new DetailView.CutoutViewListener() {
            @Override
            public void onStepChanged(int sequenceType, int lastSize, int nextSize) {
                // Driven by the history sizes. For example, lastSize 2 and nextSize 0 enable undo
                // and disable redo.
                undoButton.setEnabled(lastSize > 0);
                redoButton.setEnabled(nextSize > 0);
            }

            @Override
            public void onScaleChanged(float scale) {
            }

            @Override
            public void onCutoutResult(Bitmap bitmap, String path) {
                if (cutoutCallback != null) {
                    // Both listeners get the same bitmap and path, and each asks toParameter for
                    // its own call.
                    cutoutCallback.onCutoutDone(bitmap, path, toParameter());
                }
                if (onCutoutListener != null) {
                    onCutoutListener.onCutoutCreated(bitmap, path, toParameter());
                }
            }

            @Override
            public void onCutoutBitmaps(Bitmap originBitmap, Bitmap cutoutBitmap) {
                if (cutoutCallback != null) {
                    cutoutCallback.onCutoutBitmaps(originBitmap, cutoutBitmap, toParameter());
                }
                if (onCutoutListener != null) {
                    onCutoutListener.onBitmapsCreated(originBitmap, cutoutBitmap, toParameter());
                }
            }

            @Override
            public void onCutoutSaved(Bitmap bitmap, String path) {
                if (cutoutCallback != null) {
                    cutoutCallback.onCutoutSaved(bitmap, path, toParameter());
                }
                if (onCutoutListener != null) {
                    onCutoutListener.onCutoutSaved(bitmap, path, toParameter());
                }
            }

            @Override
            public void onCutoutFinished(boolean isSave) {
                // Re-enabled after every finish, the preview one included, so the first mask is
                // what makes saving possible.
                saveButton.setEnabled(true);
                if (isSave) {
                    cutoutView.setSave(false);
                    // Dismissal happens only for a saved finish, never for the preview mask.
                    if (dismissCutout) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        });
        // A photo that fails to load leaves the view empty and save disabled, and no callback is
        // told.
        Bitmap photo = loadPhoto();
        if (photo == null) {
            return;
        }
        // The view fits the photo to its size, so it is given the photo once it has one.
        cutoutView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Waits for a non-zero size. The listener is removed first, so a later relayout
                // neither resets the photo nor runs the model again.
                if (r > l && b > t) {
                    cutoutView.removeOnLayoutChangeListener(this);
                    cutoutView.setBitmap(photo);
                    segment(photo);
                }
            }
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs for a back press or an outside tap. The cancel button reports through its own click
        // handler instead, because dismissing does not reach this method.
        super.onCancel(dialog);
        if (cutoutCallback != null) {
            cutoutCallback.onCancel();
        }
    }

    /** The model runs off the main thread; its mask is applied to the photo when it is ready. */
    private void segment(Bitmap photo) {
        // Tied to the main looper, so the mask reaches the view on the UI thread whichever thread
        // posts it.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap mask = SegmentationModel.segment(photo);
            main.post(() -> {
                cutoutView.setAiBitmap(mask);
                cutoutView.applyAiMask(false);
            });
        }).start();
    }

    /** The view's state after an undo or redo: 0 both ways open, 1 only redo, 2 only undo, 3 neither. */
    private void setStepButtons(int state) {
        // For example, state 2 turns undo on and redo off, and state 3 turns both off.
        undoButton.setEnabled(state == 0 || state == 2);
        redoButton.setEnabled(state == 0 || state == 1);
    }

    private Bitmap loadPhoto() {
        Bitmap bitmap = null;
        if (isUri && imageUri != null) {
            try (InputStream in = requireContext().getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
        } else if (imagePath != null) {
            try (InputStream in = new FileInputStream(imagePath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        // The view gets a mutable ARGB_8888 copy, whatever config the decoder chose, so it can
        // draw on the pixels.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private CutoutParameter toParameter() {
        // The path, uri and flag are passed as they stand, so the parameter names the source the
        // photo came from.
        return cutoutView.toCutoutParameter(imagePath, imageUri, isUri, cutoutView.hasCutouts());
    }
}
