package layer;

import androidx.core.util.Pair;

/** Turns a ratio into a picture size in pixels: P1024 gives 1024 on the longer side. */
public enum ImageConverter {
    P1024(1024);

    private final int side;

    ImageConverter(int side) {
        this.side = side;
    }

    public Pair<Integer, Integer> convert(Ratio ratio) {
        if (ratio.width >= ratio.height) {
            return new Pair<>(side, Math.round(side * ratio.height / (float) ratio.width));
        }
        return new Pair<>(Math.round(side * ratio.width / (float) ratio.height), side);
    }
}
