/*
 * Events the background panel sends to the editor, one per user action: opening and closing the
 * panel, picking a type, ratio or tab, and choosing a colour, stencil, image, photo, mask or the
 * default background.
 */
package listener;

import entity.StencilItem;
import param.BackgroundParam;
import param.MaskParam;
import stencil.ImageItem;

/** What the background panel tells the editor. */
public interface BackgroundCallback {
    void onOpened();

    void onBackgroundTypeChanged(int type);

    void onRatioChanged(float radio, boolean scanned);

    void onTabSelected(int editIndex);

    void onBackgroundParamChanged(BackgroundParam param);

    void onColorSelected(int color);

    void onCustomColorClicked();

    void onStencilSelected(StencilItem backgroundItem);

    void onPickPhotoClicked();

    void onImageBackgroundSelected(ImageItem backgroundItem);

    void onDefaultBackgroundClicked();

    void onMaskSelected(MaskParam maskParam);

    void onClosed();
}
