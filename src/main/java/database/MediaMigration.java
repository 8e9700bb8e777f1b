package database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One step of AppMediaDatabase's migrations. Version 1 held the ImageItem and VideoItem tables; each later
 * version added the next table of the database's list, so step caseId (0 for 1 to 2, up to 4 for 5 to 6)
 * creates table caseId + 2 of it: FeaturedImageItem, FeaturedVideoItem, CacheImageItem, CacheVideoItem, TopAlbum.
 */
public final class MediaMigration extends Migration {
    private final int caseId;

    public MediaMigration(int startVersion, int endVersion, int caseId) {
        super(startVersion, endVersion);
        this.caseId = caseId;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(MediaOpenDelegate.createTable(caseId + 2));
    }
}
