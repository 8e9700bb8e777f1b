package callback;

import beauty.camera.sticker.remote.entity.EffectBean;

/** What the effects editor's panels (EffectFragment, BeautyControlView) ask of their screen. */
public interface ActivityCallback {
    /** The HD shutter: capture the rendered photo for the photo editor. */
    void onShutterPressed();

    EffectBean getCurrentEffect();

    /** A tap on an effect: applies it, or clears it when it is the current one. */
    void onEffectSelected(EffectBean effect);

    void onEffectCollect(EffectBean effect);

    void onEffectUncollect(EffectBean effect);

    void clearCurrentEffect();
}
