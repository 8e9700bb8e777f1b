package task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fenvaro.lib.photos.editor.widget.EnergyCurveView;

/**
 * Counts a bitmap's red, green and blue values off the main thread and hands the 768 counts (red 0-255,
 * green 256-511, blue 512-767) to the histogram view.
 */
public class HistogramTask extends AsyncTask<Bitmap, Void, int[]> {
    private final EnergyCurveView view;

    public HistogramTask(EnergyCurveView view) {
        this.view = view;
    }

    @Override
    protected int[] doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] counts = new int[768];
        for (int pixel : pixels) {
            counts[(pixel >> 16) & 0xFF]++;
            counts[256 + ((pixel >> 8) & 0xFF)]++;
            counts[512 + (pixel & 0xFF)]++;
        }
        return counts;
    }

    @Override
    protected void onPostExecute(int[] counts) {
        view.setHistoryData(counts);
    }
}
