package options;

import android.graphics.Color;

/** The curves tool's colours: a curve per channel, the grid and its border. */
public class CurvesOptions {
    public int rgbCurveColor = Color.WHITE;
    public int redCurveColor = Color.RED;
    public int greenCurveColor = Color.GREEN;
    public int blueCurveColor = Color.BLUE;
    public int gridColor = Color.GRAY;
    public int borderColor = Color.LTGRAY;
}
