/*
 * An empty Glide AppGlideModule subclass; Glide's annotation processor builds the app-level Glide
 * setup from it.
 */
package beauty.camera.sticker;

public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
