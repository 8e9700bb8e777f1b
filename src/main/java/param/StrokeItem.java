/*
 * Mutable holder for one outline choice, filled through setters and passed to StrokeCallback.
 * Unset fields stay 0, false or null. When StrokeFragment creates an item it sets only the index,
 * colour string, colour and width, so the icon, paint style, selection and default fields keep
 * their defaults there.
 */
package param;

import android.graphics.Paint;

/** One outline style of the stroke panel (index 0 is none) with its colour and width. */
public class StrokeItem {
    private int iconRes;
    /**
     * A packed ARGB int. It can differ from colorString, because StrokeFragment overrides it with
     * a colour argument while keeping the string.
     */
    private int color;
    private Paint.Style paintStyle;
    private int index;
    private String colorString;
    private boolean selected;
    /**
     * StrokeFragment sets this from its width table, to values of 1, 5 or 15.
     */
    private int strokeWidth;
    private int defaultColor;
    private boolean defaultItem;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getColorString() {
        return colorString;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public boolean isDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(boolean defaultItem) {
        this.defaultItem = defaultItem;
    }
}
