package editor;

import android.content.Context;
import android.graphics.RectF;

import animation.CropAnimationHolder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import listener.CropParamsListener;
import params.CropParameter;

/**
 * The photo editor's engine (CropAnimationHolder) with its crop side as CropControllerView reaches it:
 * the applied crop parameter and the crop rectangles, and the bounds the layers were last fitted to.
 * The engine is its own animation holder.
 */
public class CropEditor extends CropAnimationHolder implements CropParamsListener {
    public final RectF cropRect = new RectF();
    public final RectF previousCropRect = new RectF();
    public boolean cropApplied;
    public CropAnimationHolder cropAnimationHolder = this;
    public CropParameter cropParameter;
    public PhotoEditorActivity activity;
    public final RectF lastBounds = new RectF();
    public boolean boundsInitialized;
    public boolean boundsChanged;
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;

    public CropEditor() {
    }

    public CropEditor(Context context, PhotoEditorActivity activity) {
        super(context);
        this.activity = activity;
    }

    public void applyCropParameter(CropParameter parameter) {
        cropParameter = parameter;
    }
}
