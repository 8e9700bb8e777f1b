/*
 * Holds one cutout's drawing state and paints it onto a canvas. draw sizes the cutout from its
 * place fields and the source bitmap's aspect. When an outline is set, it first paints the
 * silhouette eight times, shifted, in the outline colour, then the shown bitmap on top.
 * setDisplayBitmap, setStroke, updateStroke and copyFrom call editor.refresh so the canvas
 * redraws; the place, filter and position setters only store values. A filter runs elsewhere and
 * reports back through onSuccess or onFailure, which both clear the filtering flag; only onSuccess
 * swaps the shown bitmap.
 */
package cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import editor.Editor;
import element.BaseElement;
import param.StrokeItem;
import task.ResultListener;

/**
 * One cutout on the canvas: its source bitmap, the bitmap shown (the source or a filtered copy, the
 * filter's result arrives through onSuccess), its outline and its place (centre and width as parts
 * of the canvas).
 */
public class CutoutElement extends BaseElement implements ResultListener<Bitmap> {
    private final Editor editor;
    private final String imagePath;
    private final Bitmap sourceBitmap;
    /**
     * Starts as the source bitmap; onSuccess, setDisplayBitmap and copyFrom replace it, while
     * sourceBitmap stays fixed and alone sets the aspect in getRect.
     */
    private Bitmap displayBitmap;
    private StrokeItem stroke;
    private int strokePosition;
    private ImageFilter.Property filter;
    private int filterPosition;
    private float filterStrength = 1f;
    private int filterTitlePosition;
    /**
     * Only setFiltering sets this true; onSuccess and onFailure both clear it.
     */
    private boolean filtering;
    private CutoutParameter cutoutParameter;
    /**
     * The centre is given as parts of the canvas's width and height, and the width as a part of
     * its width; the defaults put the cutout in the middle, 80% as wide as the canvas.
     */
    private float centerX = 0.5f, centerY = 0.5f, widthPart = 0.8f;

    public CutoutElement(Editor editor, String imagePath, Bitmap sourceBitmap) {
        this.editor = editor;
        this.imagePath = imagePath;
        this.sourceBitmap = sourceBitmap;
        this.displayBitmap = sourceBitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    public void setDisplayBitmap(Bitmap displayBitmap) {
        this.displayBitmap = displayBitmap;
        editor.refresh();
    }

    public StrokeItem getStroke() {
        return stroke;
    }

    public void setStroke(StrokeItem stroke) {
        this.stroke = stroke;
        editor.refresh();
    }

    public int getStrokePosition() {
        return strokePosition;
    }

    public void setStrokePosition(int strokePosition) {
        this.strokePosition = strokePosition;
    }

    public int getStrokeWidth() {
        return stroke == null ? 0 : stroke.getStrokeWidth();
    }

    public int getStrokeColor() {
        return stroke == null ? 0 : stroke.getColor();
    }

    /** The slider's width for the outline style at position. */
    public void updateStroke(int width, int position) {
        // With no outline chosen the call does nothing at all, not even store the position.
        if (stroke != null) {
            strokePosition = position;
            stroke.setStrokeWidth(width);
            editor.refresh();
        }
    }

    public ImageFilter.Property getFilter() {
        return filter;
    }

    public void setFilter(ImageFilter.Property filter) {
        this.filter = filter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    public void setFilterStrength(float filterStrength) {
        this.filterStrength = filterStrength;
    }

    public int getFilterTitlePosition() {
        return filterTitlePosition;
    }

    public void setFilterTitlePosition(int filterTitlePosition) {
        this.filterTitlePosition = filterTitlePosition;
    }

    public boolean isFiltering() {
        return filtering;
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
    }

    /** Takes the other element's look (outline, filter, size), a little off its place. */
    public void copyFrom(CutoutElement other) {
        // The StrokeItem is shared, not copied, so a later updateStroke on either element changes
        // the width both draw with; the shown bitmap is shared too, while the filtering flag is
        // not taken.
        stroke = other.stroke;
        strokePosition = other.strokePosition;
        filter = other.filter;
        filterPosition = other.filterPosition;
        filterStrength = other.filterStrength;
        filterTitlePosition = other.filterTitlePosition;
        displayBitmap = other.displayBitmap;
        cutoutParameter = other.cutoutParameter;
        widthPart = other.widthPart;
        // The copy sits 0.05 of the canvas's width to the right and 0.05 of its height down, e.g.
        // a centre of (0.5, 0.5) becomes (0.55, 0.55); nothing clamps it, so repeated copies can
        // move past the canvas edge.
        centerX = other.centerX + 0.05f;
        centerY = other.centerY + 0.05f;
        editor.refresh();
    }

    public float centerX() {
        return centerX;
    }

    public float centerY() {
        return centerY;
    }

    /** Moves the centre, as parts of the canvas's width and height. */
    public void centerXY(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /** The element's width as a part of the canvas's. */
    public void setWidthPart(float widthPart) {
        this.widthPart = widthPart;
    }

    /** Where the element lies inside the canvas bounds. */
    public RectF getRect(RectF bounds) {
        // Height follows the source bitmap's aspect. With bounds 1000x800 at the origin, widthPart
        // 0.8 and a 400x200 source: w = 800, h = 400, centre (500, 400), giving the rect (100,
        // 200, 900, 600).
        float w = bounds.width() * widthPart;
        float h = w * sourceBitmap.getHeight() / sourceBitmap.getWidth();
        float cx = bounds.left + bounds.width() * centerX, cy = bounds.top + bounds.height() * centerY;
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    public void draw(Canvas canvas, RectF bounds) {
        if (displayBitmap == null) {
            return;
        }
        RectF rect = getRect(bounds);
        if (stroke != null && stroke.getStrokeWidth() > 0) {
            // The outline: the cutout's silhouette in the stroke colour, drawn around it.
            Bitmap alpha = displayBitmap.extractAlpha();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(stroke.getColor());
            // The shift grows with the canvas width: a stroke width of 18 on a 720-pixel-wide
            // canvas moves each copy 18 * 720 / 360 = 36 pixels.
            float offset = stroke.getStrokeWidth() * bounds.width() / 360f;
            // Eight copies at 45-degree steps, e.g. at 45 degrees dx = dy ≈ 0.707 * offset, so the
            // overlapping silhouettes form a band round the cutout's edge.
            for (int angle = 0; angle < 360; angle += 45) {
                float dx = (float) Math.cos(Math.toRadians(angle)) * offset;
                float dy = (float) Math.sin(Math.toRadians(angle)) * offset;
                RectF shifted = new RectF(rect);
                shifted.offset(dx, dy);
                canvas.drawBitmap(alpha, null, shifted, paint);
            }
        }
        // Drawn last so the cutout covers the inside of the shifted silhouettes; the filter flag
        // smooths the bitmap's scaling to rect.
        canvas.drawBitmap(displayBitmap, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public void onSuccess(Bitmap result) {
        filtering = false;
        setDisplayBitmap(result);
    }

    @Override
    public void onFailure() {
        // The shown bitmap is kept as it was.
        filtering = false;
    }
}
