package gradient;

/** A gradient swatch of the editor's colour lists; CircleColorView takes one (setGradientItem). */
public class GradientItem {
}
