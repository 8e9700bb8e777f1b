/*
 * Shows a guide overlay over an activity. Builder collects the anchor, hint view, direction, focus
 * shape and offset, and build creates the HintView. show reads the anchor's window position,
 * places the hint beside it with margins and adds the overlay to the window's decor view. onDraw
 * darkens the whole layer and clears the focus shape to transparent. Builder keeps one instance
 * per activity in a static field; a tap on the overlay calls dismiss, which removes the view,
 * calls the listener and clears that field.
 */
package beauty.camera.sticker.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide overlay: dims the screen except a focus shape around an anchor view and shows a hint view beside
 * it, in the given direction. A tap anywhere dismisses it.
 */
public class HintView extends FrameLayout {
    public enum Direction {LEFT, TOP, RIGHT, BOTTOM}

    public enum Shape {CIRCULAR, RECTANGULAR}

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Builder builder;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focus = new RectF();

    private HintView(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        // FrameLayout skips onDraw by default, so without this the dimming and the cut-out would
        // never be drawn.
        setWillNotDraw(false);
        // Drawing into a software layer makes the CLEAR paint erase pixels only in this view's own
        // bitmap, so the screen beneath shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(v -> builder.dismiss());
    }

    public void show() {
        ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        int[] anchor = new int[2];
        // Window coordinates match the overlay's own because the overlay fills the decor view.
        // show must run after the anchor is laid out, or its width and height are 0.
        builder.anchorView.getLocationInWindow(anchor);
        focus.set(anchor[0], anchor[1], anchor[0] + builder.anchorView.getWidth(),
                anchor[1] + builder.anchorView.getHeight());
        if (builder.hintView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switch (builder.direction) {
                case LEFT:
                    // For LEFT the hint uses gravity END, and its right margin is the distance
                    // from the focus's left edge to the window's right edge plus offset. For
                    // example, decor width 1080, focus left 600 and offset 20 give a margin of
                    // 500, so the hint ends 20 px left of the anchor.
                    params.rightMargin = (int) (decor.getWidth() - focus.left) + builder.offset;
                    params.topMargin = (int) focus.top;
                    params.gravity = android.view.Gravity.END;
                    break;
                case TOP:
                    params.leftMargin = (int) focus.left;
                    // TOP mirrors LEFT vertically: gravity BOTTOM, with a bottom margin from the
                    // focus top to the window bottom, plus offset.
                    params.bottomMargin = (int) (decor.getHeight() - focus.top) + builder.offset;
                    params.gravity = android.view.Gravity.BOTTOM;
                    break;
                case RIGHT:
                    params.leftMargin = (int) focus.right + builder.offset;
                    params.topMargin = (int) focus.top;
                    break;
                // BOTTOM, the builder's default direction, puts the hint below the anchor's bottom
                // edge, aligned with its left edge.
                default:
                    params.leftMargin = (int) focus.left;
                    params.topMargin = (int) focus.bottom + builder.offset;
                    break;
            }
            // The hint view must not already have a parent, or addView throws
            // IllegalStateException.
            addView(builder.hintView, params);
        }
        // Fills the whole decor view so a tap anywhere reaches the overlay's click listener.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers everything in black at alpha 0xB0 of 0xFF, about 69 percent opaque.
        canvas.drawColor(Color.argb(0xB0, 0, 0, 0));
        if (builder.focusShape == Shape.CIRCULAR) {
            // The radius is half the larger side, so the circle spans the anchor's longer side.
            // For example, a 100x60 anchor gets a circle of radius 50 around its centre.
            canvas.drawCircle(focus.centerX(), focus.centerY(), Math.max(focus.width(), focus.height()) / 2, clear);
        } else {
            canvas.drawRect(focus, clear);
        }
    }

    public static class Builder {
        /**
         * One builder per activity. A request from another activity replaces it, so settings never
         * carry across screens, but they do carry from hint to hint on the same screen until
         * dismiss.
         */
        private static Builder instance;

        private final Activity activity;
        private View anchorView;
        private View hintView;
        private Direction direction = Direction.BOTTOM;
        private Shape hintShape = Shape.RECTANGULAR;
        private Shape focusShape = Shape.RECTANGULAR;
        private int offset;
        private OnDismissListener onDismissListener;
        private HintView shown;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** The builder of this screen's hint (one at a time). */
        public static synchronized Builder getInstance(Activity activity) {
            // Compares activities by identity. The same activity gets back the existing builder
            // with all its earlier settings.
            if (instance == null || instance.activity != activity) {
                instance = new Builder(activity);
            }
            return instance;
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setHintView(View hintView) {
            this.hintView = hintView;
            return this;
        }

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setHintShape(Shape hintShape) {
            this.hintShape = hintShape;
            return this;
        }

        public Builder setFocusShape(Shape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public HintView build() {
            // Remembers the new view as the one dismiss will remove.
            shown = new HintView(activity, this);
            return shown;
        }

        /** Removes the shown hint, if any, and tells the dismiss listener. */
        public void dismiss() {
            // Only an attached view is removed and reported, so a second dismiss does not call the
            // listener again.
            if (shown != null && shown.getParent() != null) {
                ((ViewGroup) shown.getParent()).removeView(shown);
                shown = null;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
            // Locks the class, as getInstance does, so clearing the shared field cannot interleave
            // with a lookup. Only this builder clears itself, so a newer builder for another
            // activity stays in place.
            synchronized (Builder.class) {
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }
}
