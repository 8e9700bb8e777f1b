/*
 * Adapts SeekBar's three-method change listener to a single progress callback that receives this
 * view's own type.
 */
package beauty.camera.sticker.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/** A seek bar in whole steps between its min and max, reporting each change with who made it. */
public class DiscreteSeekBar extends AppCompatSeekBar {
    public interface ProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser);
    }

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(final ProgressChangeListener listener) {
        // Replaces any earlier listener, including one set through setOnSeekBarChangeListener
        // directly. Touch start and stop events are dropped.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is true for drags and false for setProgress calls, so the listener can
                // ignore updates it made itself.
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
