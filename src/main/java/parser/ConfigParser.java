package parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Stores a downloaded material catalogue in the sticker database.
 */
public interface ConfigParser {
    /** Returns false when the catalogue lacks its array or the database refused a batch. */
    boolean parseMosaicConfig(JSONObject jsonObject, Context context);
}
