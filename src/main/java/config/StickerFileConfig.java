package config;

import util.PathUtils;

/**
 * Names and addresses of the effect catalogue on the file server.
 */
public final class StickerFileConfig {
    public static final String EFFECT_XML = "effect.xml";

    private StickerFileConfig() {
    }

    public static String getEffectXmlUrl(String folder, String fileName) {
        return PathUtils.resolve(folder, fileName);
    }
}
