package panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.cutoutbackgroud.R;

import listener.BackgroundCallback;
import param.BackgroundParam;
import param.MaskParam;

/** The background panel: the default, colours, a custom colour, the user's photo and a mask. */
public class BackgroundFragment extends PanelSupport {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final String[] COLOR_NAMES = {"#000000", "#FF0000", "#00FF00", "#0000FF", "#FFFF00"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container);
        BackgroundCallback callback = provider().getBackgroundCallback();
        callback.onOpened();
        addItem(getString(R.string.cutout_background_default), v -> {
            callback.onBackgroundTypeChanged(0);
            callback.onBackgroundParamChanged(new BackgroundParam(0, 0, 0, 0, 0));
            callback.onDefaultBackgroundClicked();
        });
        for (int i = 0; i < COLORS.length; i++) {
            int position = i + 1;
            int color = COLORS[i];
            addItem(COLOR_NAMES[i], v -> {
                callback.onBackgroundTypeChanged(1);
                callback.onBackgroundParamChanged(new BackgroundParam(1, 0, 0, position, 0));
                callback.onColorSelected(color);
            });
        }
        addItem(getString(R.string.cutout_background_custom), v -> {
            callback.onBackgroundTypeChanged(1);
            callback.onCustomColorClicked();
        });
        addItem(getString(R.string.cutout_background_photo), v -> {
            callback.onBackgroundTypeChanged(2);
            callback.onBackgroundParamChanged(new BackgroundParam(2, 0, 0, 0, 0));
            callback.onPickPhotoClicked();
        });
        addItem(getString(R.string.cutout_background_mask), v -> {
            callback.onBackgroundTypeChanged(3);
            callback.onMaskSelected(new MaskParam(Color.BLACK, 96));
        });
        return view;
    }

    @Override
    protected void close() {
        provider().getBackgroundCallback().onClosed();
        super.close();
    }
}
