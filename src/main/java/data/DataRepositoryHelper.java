/*
 * Builds a DataRepository over the database taken from StickerDatabaseHolder; getInstance makes a
 * new helper, and so a new repository, on each call.
 */
package data;

import android.content.Context;

import database.StickerDatabaseHolder;

/**
 * Hands out the repository over the app's one sticker database.
 */
public final class DataRepositoryHelper {
    private final DataRepository dataRepository;

    private DataRepositoryHelper(Context context) {
        dataRepository = new DataRepository(StickerDatabaseHolder.getInstance(context).getDatabase());
    }

    public static DataRepositoryHelper getInstance(Context context) {
        return new DataRepositoryHelper(context);
    }

    public DataRepository getDataRepository() {
        return dataRepository;
    }
}
