package options;

import com.bumptech.glide.request.RequestOptions;

/** Glide options for the processing service's loads. */
public class LoadOptions extends RequestOptions {
    public static LoadOptions create() {
        return new LoadOptions();
    }
}
