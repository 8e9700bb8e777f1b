/*
 * Shows an AlertDialog list of the current colour followed by the eight fixed colours, each
 * labelled by its hex ARGB value, and passes the tapped colour to the listener.
 */
package panel;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

/** Picks a colour from a list of colours; the current one is listed first. */
public class ColorPickerDialog {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private final Context context;
    private final int color;
    private OnColorPickListener listener;

    public ColorPickerDialog(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    public void showPicker() {
        int[] colors = new int[COLORS.length + 1];
        String[] names = new String[colors.length];
        colors[0] = color;
        System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        for (int i = 0; i < colors.length; i++) {
            // %08X prints all 32 bits with alpha first; for example, Color.RED becomes #FFFF0000.
            // The current colour may also appear again among the fixed ones.
            names[i] = String.format("#%08X", colors[i]);
        }
        new AlertDialog.Builder(context).setItems(names, (dialog, which) -> {
            if (listener != null) {
                // A tap reports the colour twice, first as changed and then as picked; with no
                // listener set, the tap only closes the list.
                listener.onColorChanged(colors[which]);
                listener.onColorPicked(colors[which]);
            }
        }).show();
    }

    public interface OnColorPickListener {
        void onColorChanged(int color);

        void onColorPicked(int color);
    }
}
