package net.fenvaro.android.xmlparser.widget.dialog;

/** Told which item of a dialog was clicked. */
public interface OnClickCallback<T> {
    void onClick(T value);
}
