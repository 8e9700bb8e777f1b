package color;

/** A colour picked in the editor's colour picker, as hue (0-360), saturation and value (0-1). */
public class CustomColorItem {
    public float hue;
    public float saturation;
    public float value;
}
