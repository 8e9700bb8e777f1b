/*
 * Robolectric tests, with native graphics, of two mask views on a 60 x 60 blue photo shown at 300
 * x 300. drag turns a list of points into a one-finger gesture, and line makes eleven evenly
 * spaced points. The CutoutView tests place a 10 x 10 square path, move, scale and rotate it with
 * touches, then read the resulting bitmap or fields. The ShapeView test moves its square and reads
 * the cut bitmap.
 */
package com.fenvaro.cutout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import listener.CutoutListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutViewTest {
    /** A 60x60 blue photo in a 300x300 view: one view pixel is 0.2 photo pixels. */
    private static <T extends View> T show(T view) {
        // The view is put into a new, set-up activity at 300 x 300, and the looper is drained so
        // the view gets measured and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        return photo;
    }

    private static Path square() {
        Path path = new Path();
        path.addRect(0, 0, 10, 10, Path.Direction.CW);
        return path;
    }

    /** One finger from the first point through the others, then up. */
    private static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            // Move times are t plus 10 ms per array index, which is 20 ms per point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private static float[] line(float x0, float y0, float x1, float y1) {
        // Eleven points, i = 0..10, including both ends.
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / 10;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / 10;
        }
        return xy;
    }

    @Test
    public void manualCutoutMovesAShapeMaskAndBrushesAwayAStrip() {
        // Built on the context of an activity that is never started; show() hosts the view in
        // another activity.
        CutoutView view = new CutoutView(Robolectric.buildActivity(Activity.class).get());
        view.setBitmap(photo());
        show(view);
        List<Integer> states = new ArrayList<>();
        view.setCutoutViewListener(new CutoutListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onShapeCleared() {
            }
        });
        view.setDrawMode(true);

        // A 10x10 square is placed in the middle of the photo (21..39) and dragged 100 view px right.
        view.setOperateMode(2);
        view.setShapePath(square());
        // The drag runs from view (150, 150) to (250, 150): 100 view px, which is 20 photo px at
        // 0.2 photo px per view px.
        drag(view, line(150, 150, 250, 150));
        // Leaving shape mode places the shape for good.
        view.setOperateMode(1);
        view.setPaintSize(30);
        // The strip runs at view y 50, which is photo y 10, from view x 20 to 280, which is photo
        // x 4 to 56.
        drag(view, line(20, 50, 280, 50));

        // The listener must have been called twice, both times with 2.
        assertEquals(List.of(2, 2), states);
        Bitmap cutout = view.getDrawBitmap();
        // Photo (50, 30) lies at the moved shape's centre (30 + 20) and must be cut out. (30, 30),
        // where the shape started, must stay blue.
        assertEquals(0, Color.alpha(cutout.getPixel(50, 30)));
        assertEquals(Color.BLUE, cutout.getPixel(30, 30));
        // Photo y 10 lies on the strip and must be clear; y 20 lies beyond the stroke's width and
        // must stay blue.
        assertEquals(0, Color.alpha(cutout.getPixel(30, 10)));
        assertEquals(Color.BLUE, cutout.getPixel(30, 20));
    }

    @Test
    public void shapeHandlesScaleAndRotateTheShape() {
        CutoutView view = new CutoutView(Robolectric.buildActivity(Activity.class).get());
        view.setBitmap(photo());
        show(view);
        view.setDrawMode(true);
        view.setOperateMode(2);
        view.setShapePath(square());

        // Grab the right handle's centre and pull it 50 view px further right.
        float x = view.handles.rightHandle.centerX(), y = view.handles.rightHandle.centerY();
        drag(view, line(x, y, x + 50, y));
        // The square started 10 wide, so a width over 11 shows that it grew.
        assertTrue(view.shapeBounds.width() > 11);

        float cx = view.cropRect.centerX(), cy = view.cropRect.centerY();
        // The vector from the crop centre to the end handle.
        float hx = view.endHandleRect.centerX() - cx, hy = view.endHandleRect.centerY() - cy;
        float[] arc = new float[20];
        for (int i = 0; i < 10; i++) {
            // Points at 0, 5, ..., 45 degrees: the vector is turned by the standard rotation
            // matrix, so the finger sweeps an arc around the centre.
            double a = Math.toRadians(5 * i);
            arc[2 * i] = (float) (cx + hx * Math.cos(a) - hy * Math.sin(a));
            arc[2 * i + 1] = (float) (cy + hx * Math.sin(a) + hy * Math.cos(a));
        }
        drag(view, arc);
        // After a 45 degree sweep, the rotation must exceed 20 in either direction.
        assertTrue(Math.abs(view.rotation) > 20);
    }

    @Test
    public void shapeViewMovesItsMaskAndCutsItOut() {
        ShapeView view = new ShapeView(Robolectric.buildActivity(Activity.class).get());
        view.setBitmap(photo());
        show(view);
        view.setShapePath(square());
        // translateX is recorded before the drag so the change can be compared.
        float before = view.translateX;
        drag(view, line(150, 150, 200, 150));

        // A 50 view px drag must add 50 to translateX, within 1, so translateX is kept in view
        // pixels.
        assertEquals(before + 50, view.translateX, 1);
        Bitmap cut = view.getDrawBitmap();
        // The cut bitmap is read at the centre of the transformed bounds, which must be
        // transparent, and 80 px to its left, which must still be blue.
        float centerX = view.transformedBounds.centerX(), centerY = view.transformedBounds.centerY();
        assertEquals(0, Color.alpha(cut.getPixel((int) centerX, (int) centerY)));
        assertEquals(Color.BLUE, cut.getPixel((int) centerX - 80, (int) centerY));
    }
}
