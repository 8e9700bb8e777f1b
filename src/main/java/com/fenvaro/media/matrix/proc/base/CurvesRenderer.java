package com.fenvaro.media.matrix.proc.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;

import java.util.ArrayList;
import java.util.Collections;

import options.CurvesOptions;

/**
 * The state of the curves tool (EditorCurvesView): a curve per channel (RGB, red, green, blue) through
 * points in 0..1 (y from the top, so the default runs from bottom left to top right), the grid's matrix,
 * the point being dragged, and the drawing of a curve. When a curve changes it hands the view the three
 * colour tables (256 entries each, the RGB curve applied after each colour's own).
 */
public class CurvesRenderer {
    public static final CurveChannel[] CHANNELS = CurveChannel.values();

    /** The view the renderer works for. */
    public static class Host {
        public final View view;

        Host(View view) {
            this.view = view;
        }
    }

    /** A tone curve: its points in increasing x, at least the two ends. */
    public static class Curve {
        public final ArrayList<CurvePoint> points = new ArrayList<>();

        public Curve() {
            reset();
        }

        public void reset() {
            points.clear();
            points.add(new CurvePoint(0f, 1f));
            points.add(new CurvePoint(1f, 0f));
        }

        public boolean isDefault() {
            return points.size() == 2 && points.get(0).x == 0f && points.get(0).y == 1f
                    && points.get(1).x == 1f && points.get(1).y == 0f;
        }

        public CurvePoint pointAt(int index) {
            return index >= 0 && index < points.size() ? points.get(index) : null;
        }

        /** Adds the point in x order; returns its index. */
        public int addPoint(CurvePoint point) {
            points.add(point);
            Collections.sort(points);
            return points.indexOf(point);
        }

        /** The curve's y (0 top, 1 bottom) at x, a cubic Hermite spline through the points. */
        public float valueAt(float x) {
            int n = points.size();
            if (x <= points.get(0).x) {
                return points.get(0).y;
            }
            if (x >= points.get(n - 1).x) {
                return points.get(n - 1).y;
            }
            int k = 0;
            while (k < n - 2 && x > points.get(k + 1).x) {
                k++;
            }
            CurvePoint a = points.get(k);
            CurvePoint b = points.get(k + 1);
            float dx = b.x - a.x;
            float t = dx == 0 ? 0 : (x - a.x) / dx;
            float m0 = slope(k) * dx;
            float m1 = slope(k + 1) * dx;
            float t2 = t * t;
            float t3 = t2 * t;
            float y = (2 * t3 - 3 * t2 + 1) * a.y + (t3 - 2 * t2 + t) * m0 + (-2 * t3 + 3 * t2) * b.y + (t3 - t2) * m1;
            return Math.max(0f, Math.min(1f, y));
        }

        private float slope(int k) {
            CurvePoint a = points.get(Math.max(0, k - 1));
            CurvePoint b = points.get(Math.min(points.size() - 1, k + 1));
            return b.x == a.x ? 0 : (b.y - a.y) / (b.x - a.x);
        }

        /** The curve as a table from input level to output level, 0..255. */
        public int[] toTable() {
            int[] table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[i] = Math.round((1f - valueAt(i / 255f)) * 255f);
            }
            return table;
        }
    }

    public final Host host;
    public final CurvesOptions options;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix matrix = new Matrix();
    public final Curve[] curves = {new Curve(), new Curve(), new Curve(), new Curve()};
    public float width;
    public float height;
    public float margin;
    public CurveChannel channel = CurveChannel.RGB;
    public boolean drawDisabled;
    public int selectedIndex = -1;
    public boolean pointRemoved;
    public long lastUpdateTime;

    public CurvesRenderer(View view, CurvesOptions options) {
        this.host = new Host(view);
        this.options = options;
    }

    /** Draws the curve of the channel over the grid; returns its points in view pixels before the grid's matrix. */
    public CurvePoint[] drawCurve(Canvas canvas, CurveChannel curveChannel, int index) {
        Curve curve = curves[index];
        Path path = new Path();
        for (int i = 0; i <= 64; i++) {
            float x = i / 64f;
            float px = x * width;
            float py = curve.valueAt(x) * height;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.transform(matrix);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(colorOf(curveChannel));
        canvas.drawPath(path, paint);
        CurvePoint[] result = new CurvePoint[curve.points.size()];
        for (int i = 0; i < result.length; i++) {
            CurvePoint p = curve.points.get(i);
            result[i] = new CurvePoint(p.x * width, p.y * height);
        }
        return result;
    }

    private int colorOf(CurveChannel curveChannel) {
        switch (curveChannel) {
            case RED:
                return options.redCurveColor;
            case GREEN:
                return options.greenCurveColor;
            case BLUE:
                return options.blueCurveColor;
            default:
                return options.rgbCurveColor;
        }
    }

    /** Hands the view the colour tables of the curves as they are now. */
    public void notifyCurveChanged() {
        int[] all = curves[0].toTable();
        int[][] tables = new int[3][];
        for (int c = 0; c < 3; c++) {
            int[] own = curves[c + 1].toTable();
            tables[c] = new int[256];
            for (int i = 0; i < 256; i++) {
                tables[c][i] = all[own[i]];
            }
        }
        ((EditorCurvesView) host.view).applyCurves(tables[0], tables[1], tables[2]);
    }
}
