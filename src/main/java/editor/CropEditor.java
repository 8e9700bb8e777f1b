package editor;

import android.graphics.RectF;

import animation.CropAnimationHolder;
import listener.CropParamsListener;
import params.CropParameter;

/**
 * The editor's crop side as CropControllerView reaches it: the applied crop parameter, the crop
 * rectangles and the animation holder.
 */
public class CropEditor implements CropParamsListener {
    public final RectF cropRect = new RectF();
    public final RectF previousCropRect = new RectF();
    public boolean cropApplied;
    public CropAnimationHolder cropAnimationHolder;
    public CropParameter cropParameter;

    public void applyCropParameter(CropParameter parameter) {
        cropParameter = parameter;
    }
}
