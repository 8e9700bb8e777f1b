package util;

import android.graphics.Path;

/** The path the cutout views record strokes and shapes in. */
public class CutoutPath extends Path {
}
