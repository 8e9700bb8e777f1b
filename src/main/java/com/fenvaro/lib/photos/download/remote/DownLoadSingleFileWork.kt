/*
 * Schedules and runs a WorkManager job that downloads one remote file for a content row identified
 * by its downloadPath, then records the result in that row. enqueueDownload builds two URLs from
 * the base URL and downloadPath, packs them with downloadPath and downloadType into the request's
 * input Data, and returns LiveData that tracks the request. When the job runs, doWork reads those
 * keys back, picks one of seven tables by an exact match on downloadType, loads the first matching
 * row into its entity type and asks BaseDownLoadWork for the local target file. It tries the CDN
 * URL and then key-uri. On success it marks the row downloaded with the new local path; on failure
 * it resets the row's status fields and publishes a progress value before returning failure.
 * Missing input, an unknown type, an absent row or a null target file each end in failure with no
 * row written.
 */
package com.fenvaro.lib.photos.download.remote

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import config.AppConfig
import config.PhotoLibUrls
import database.StickerDatabaseHolder
import entity.BackgroundItem
import entity.DownloadEntity
import entity.FontEntity
import entity.MosaicSticker
import entity.PosterCollageSticker
import entity.SplicingCollageSticker
import model.CutoutBackground
import model.StickerItem
import okhttp3.OkHttpClient

/**
 * Worker that downloads one file for the row matching a downloadPath, then writes the outcome back
 * into that row. It overrides doWork(client, context) from BaseDownLoadWork and uses the client
 * type as given.
 */
class DownLoadSingleFileWork(
    context: Context, workerParams: WorkerParameters,
) :
    BaseDownLoadWork(context, workerParams) {
    /**
     * Holds only the scheduling side. WorkManager creates the worker instance itself from the
     * class named in the request, so the input Data is the only thing enqueueDownload hands to
     * doWork.
     */
    companion object {
        @JvmStatic
        fun enqueueDownload(context: FragmentActivity, downloadEntity: DownloadEntity): LiveData<WorkInfo> {
            // Both URLs are set in each branch. doWork tries downloadPathCdn first and falls
            // back to key-uri.
            val keyUri: String
            val downloadPathCdn: String
            // Both URLs, in either branch, are built on the file server of
            // PhotoLibUrls.getBaseUrl(), so the fallback repeats the first attempt there. The base
            // ends in a slash and downloadPath is appended as is, so a leading slash in
            // downloadPath gives a double slash.
            if (AppConfig.isChina) {
                keyUri =
                    PhotoLibUrls.getBaseUrl() + downloadEntity.downloadPath
                downloadPathCdn =
                    PhotoLibUrls.getBaseUrl() + downloadEntity.downloadPath
            } else {
                keyUri =
                    PhotoLibUrls.getBaseUrl() + downloadEntity.downloadPath
                downloadPathCdn =
                    PhotoLibUrls.getBaseUrl() + downloadEntity.downloadPath
            }

            // NetworkType.CONNECTED accepts any working connection, metered or not. WorkManager
            // holds the request until a connection exists and stops a running attempt if
            // connectivity is lost.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
            val networkConstraints = constraints.build()

            val dataBuilder = Data.Builder()
            // These key names are the contract with doWork, which reads them back by the
            // same strings. Renaming one side makes the read return null and the run ends in
            // failure. downloadPath travels separately from the URLs because it is also the lookup
            // key for the row, and downloadType picks the table.
            val inputData = dataBuilder.putString("key-uri", keyUri)
                .putString("downloadPathCdn", downloadPathCdn)
                .putString("downloadPath", downloadEntity.downloadPath)
                .putString("downloadType", downloadEntity.downloadType)
                .build()

            // A one-shot request for this worker class. Because WorkManager constructs the worker,
            // per-download values can only reach it through setInputData, never through
            // constructor arguments.
            val builder = OneTimeWorkRequest.Builder(
                DownLoadSingleFileWork::class.java
            ).setConstraints(networkConstraints).setInputData(inputData)
            // Tagging with downloadPath lets other code query or cancel every request for the same
            // file by tag. enqueue is plain, not unique work, so calling this twice for one path
            // schedules two independent requests that share the tag and both write to the same
            // row.
            val downLoadImageWork = builder.addTag(downloadEntity.downloadPath).build()
            // The application context is passed so WorkManager does not keep a reference to the
            // FragmentActivity, which can be destroyed while the download is still queued or
            // running.
            val workManager = WorkManager.getInstance(context.applicationContext)
            workManager.enqueue(downLoadImageWork)
            // The LiveData follows this request's id. Callers see it move from ENQUEUED through
            // RUNNING to a finished state, and they can read the progress value that doWork
            // publishes on a failed download.
            return workManager.getWorkInfoByIdLiveData(downLoadImageWork.id)
        }
    }

    /**
     * Returns success only after a file was fetched and the row update was issued; every other
     * path returns failure. The row lookup, the download calls and the update all run one after
     * another on the calling thread, with the database read through Room's raw cursor helpers
     * rather than a generated DAO query.
     */
    override fun doWork(
        client: OkHttpClient,
        context: Context,
    ): ListenableWorker.Result {
        // This is the Data attached by setInputData in enqueueDownload. A request built elsewhere
        // without these keys gets nulls below.
        val data = getInputData()
        // getString returns null when the key is absent or was stored with a different type, so
        // each of these four values may be null.
        val key = data.getString("key-uri")
        val localName = data.getString("downloadPath")
        val downloadType = data.getString("downloadType")
        // downloadPathCdn is not part of the null check below, so it can reach the first downloadFile
        // call as null.
        val keyCdn = data.getString("downloadPathCdn")
        // All three values must be present. If any is null, nothing is read or written and control
        // drops to the failure return at the end.
        if (key != null && localName != null && downloadType != null) {
            // getDatabase() may return null, and that case also falls through to the final
            // failure. The object it returns is used twice: for its roomDatabase in the
            // hand-written queries, and for the typed update calls after the download.
            val stickerDao = StickerDatabaseHolder.getInstance(context).getDatabase()
            if (stickerDao != null) {
                val database = stickerDao.roomDatabase
                // Holds the row loaded by whichever branch matched. It stays null for an
                // unrecognised downloadType or when no row has this downloadPath. After the
                // download, the casts assume the same downloadType string chose the matching
                // subclass here.
                var clazz: DownloadEntity? = null
                // Each branch uses an exact, case-sensitive comparison. A value such as "Sticker"
                // matches none of the seven and ends in failure.
                if (downloadType.equals("sticker")) {
                    // acquire takes a statement from Room's shared pool, sized here for one bind
                    // argument. It must be handed back with release, which the finally block does
                    // on every exit.
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE downloadPath = ?", 1)
                    // Bind indexes start at 1, so this fills the single ? placeholder. Binding
                    // keeps characters such as quotes in downloadPath from being read as SQL.
                    query.bindString(1, localName)
                    // Room throws here if this thread is inside a coroutine-based transaction, so
                    // a blocking read is not issued from one.
                    database.assertNotSuspendingTransaction()
                    // The cursor covers every column of the matching Sticker rows. It is closed in
                    // finally even when a column lookup below throws.
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // missing, for instance after a schema change. That exception leaves
                        // doWork after the finally block has closed the cursor and released the
                        // query.
                        val indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime")
                        val indexOfClickCount = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount")
                        val indexOfIsSvg = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        // Only the first row is read. If several rows share this downloadPath, the
                        // others are neither downloaded nor updated in this run. An empty result
                        // leaves clazz null.
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            // The constructor takes the id, the row's own downloadType and
                            // fileName; every other column is then set as a property.
                            val sticker = StickerItem(id, rowDownloadType, fileName)
                            // The type column goes into sourceType. In this table position,
                            // lastClickTime and clickCount are read as Long, while the other
                            // tables read position as Int.
                            sticker.sourceType = cursor.getInt(indexOfType)
                            sticker.position = cursor.getLong(indexOfPosition)
                            sticker.lastClickTime = cursor.getLong(indexOfLastClickTime)
                            sticker.clickCount = cursor.getLong(indexOfClickCount)
                            // SQLite has no boolean type: any non-zero integer reads as true and 0
                            // as false. The same conversion is used for every flag column in this
                            // method.
                            sticker.isSvg = cursor.getInt(indexOfIsSvg) != 0
                            sticker.downloadPath = cursor.getString(indexOfDownloadPath)
                            sticker.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            // localPath is loaded as stored and is replaced only if the download
                            // succeeds.
                            sticker.localPath = cursor.getString(indexOfLocalPath)
                            sticker.groupName = cursor.getString(indexOfGroupName)
                            sticker.thumbPath = cursor.getString(indexOfThumbPath)
                            sticker.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = sticker
                        }
                    } finally {
                        // Runs on normal exit and on exception alike, so neither the cursor nor
                        // the pooled statement is leaked by a failed lookup.
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("free_background")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        // freeType, needPay, progress, downloadState and isHot are the status
                        // columns this table adds to the common set. Of these, freeType, progress
                        // and downloadState are rewritten after the download attempt.
                        val indexOfFreeType = CursorUtil.getColumnIndexOrThrow(cursor, "freeType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        // As with stickers, only the first row counts, and no match leaves clazz
                        // null.
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val backgroundItem = BackgroundItem(id, rowDownloadType, fileName)
                            backgroundItem.freeType = cursor.getInt(indexOfFreeType)
                            backgroundItem.position = cursor.getInt(indexOfPosition)
                            backgroundItem.needPay = cursor.getInt(indexOfNeedPay) != 0
                            backgroundItem.progress = cursor.getInt(indexOfProgress)
                            backgroundItem.downloadState = cursor.getInt(indexOfDownloadState)
                            backgroundItem.isHot = cursor.getInt(indexOfIsHot) != 0
                            backgroundItem.downloadPath = cursor.getString(indexOfDownloadPath)
                            backgroundItem.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            backgroundItem.localPath = cursor.getString(indexOfLocalPath)
                            backgroundItem.groupName = cursor.getString(indexOfGroupName)
                            backgroundItem.thumbPath = cursor.getString(indexOfThumbPath)
                            backgroundItem.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = backgroundItem
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("poster_cover")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        val indexOfPosterType = CursorUtil.getColumnIndexOrThrow(cursor, "posterType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        // The first matching poster row is copied field by field; the isHot column
                        // is stored in the property named hot on this type.
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val posterCollageSticker = PosterCollageSticker(id, rowDownloadType, fileName)
                            posterCollageSticker.posterType = cursor.getInt(indexOfPosterType)
                            posterCollageSticker.position = cursor.getInt(indexOfPosition)
                            posterCollageSticker.needPay = cursor.getInt(indexOfNeedPay) != 0
                            posterCollageSticker.progress = cursor.getInt(indexOfProgress)
                            posterCollageSticker.downloadState = cursor.getInt(indexOfDownloadState)
                            posterCollageSticker.hot = cursor.getInt(indexOfIsHot) != 0
                            posterCollageSticker.downloadPath = cursor.getString(indexOfDownloadPath)
                            posterCollageSticker.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            posterCollageSticker.localPath = cursor.getString(indexOfLocalPath)
                            posterCollageSticker.groupName = cursor.getString(indexOfGroupName)
                            posterCollageSticker.thumbPath = cursor.getString(indexOfThumbPath)
                            posterCollageSticker.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = posterCollageSticker
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("splicing_cover")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        val indexOfSplicingType = CursorUtil.getColumnIndexOrThrow(cursor, "splicingType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        val indexOfIsSvg = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        // splicingType, progress and downloadState are the three fields rewritten
                        // later for this type.
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val splicingCollageSticker = SplicingCollageSticker(id, rowDownloadType, fileName)
                            splicingCollageSticker.splicingType = cursor.getInt(indexOfSplicingType)
                            splicingCollageSticker.position = cursor.getInt(indexOfPosition)
                            splicingCollageSticker.needPay = cursor.getInt(indexOfNeedPay) != 0
                            splicingCollageSticker.progress = cursor.getInt(indexOfProgress)
                            splicingCollageSticker.downloadState = cursor.getInt(indexOfDownloadState)
                            splicingCollageSticker.hot = cursor.getInt(indexOfIsHot) != 0
                            splicingCollageSticker.notSvg = cursor.getInt(indexOfIsSvg) != 0
                            splicingCollageSticker.downloadPath = cursor.getString(indexOfDownloadPath)
                            splicingCollageSticker.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            splicingCollageSticker.localPath = cursor.getString(indexOfLocalPath)
                            splicingCollageSticker.groupName = cursor.getString(indexOfGroupName)
                            splicingCollageSticker.thumbPath = cursor.getString(indexOfThumbPath)
                            splicingCollageSticker.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = splicingCollageSticker
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("cutout_background")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        val indexOfCutoutBackgroundType = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        // cutoutGroupName and thumbHigh are columns separate from groupName and
                        // thumbPath, which are read further down.
                        val indexOfCutoutGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName")
                        val indexOfThumbHigh = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHigh")
                        val indexOfWidth = CursorUtil.getColumnIndexOrThrow(cursor, "width")
                        val indexOfHeight = CursorUtil.getColumnIndexOrThrow(cursor, "height")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val cutoutBackgroundEntity = CutoutBackground(id, rowDownloadType, fileName)
                            cutoutBackgroundEntity.cutoutBackgroundType = cursor.getInt(indexOfCutoutBackgroundType)
                            cutoutBackgroundEntity.position = cursor.getInt(indexOfPosition)
                            cutoutBackgroundEntity.needPay = cursor.getInt(indexOfNeedPay) != 0
                            cutoutBackgroundEntity.progress = cursor.getInt(indexOfProgress)
                            cutoutBackgroundEntity.downloadState = cursor.getInt(indexOfDownloadState)
                            cutoutBackgroundEntity.isHot = cursor.getInt(indexOfIsHot) != 0
                            // The cutoutGroupName column fills groupNameTag and thumbHigh fills
                            // thumbUrlHight. width and height are copied as plain Ints.
                            cutoutBackgroundEntity.groupNameTag = cursor.getString(indexOfCutoutGroupName)
                            cutoutBackgroundEntity.thumbUrlHight = cursor.getString(indexOfThumbHigh)
                            cutoutBackgroundEntity.width = cursor.getInt(indexOfWidth)
                            cutoutBackgroundEntity.height = cursor.getInt(indexOfHeight)
                            cutoutBackgroundEntity.downloadPath = cursor.getString(indexOfDownloadPath)
                            cutoutBackgroundEntity.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            cutoutBackgroundEntity.localPath = cursor.getString(indexOfLocalPath)
                            cutoutBackgroundEntity.groupName = cursor.getString(indexOfGroupName)
                            cutoutBackgroundEntity.thumbPath = cursor.getString(indexOfThumbPath)
                            cutoutBackgroundEntity.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = cutoutBackgroundEntity
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("mosaic")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM Mosaic WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        val indexOfMosaicType = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        val indexOfMosaicHeightThumb = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicHeightThumb")
                        // mosaicId is a column separate from the id column used as the entity's
                        // constructor argument.
                        val indexOfMosaicId = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicId")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val mosaicSticker = MosaicSticker(id, rowDownloadType, fileName)
                            mosaicSticker.mosaicType = cursor.getInt(indexOfMosaicType)
                            mosaicSticker.position = cursor.getInt(indexOfPosition)
                            mosaicSticker.needPay = cursor.getInt(indexOfNeedPay) != 0
                            mosaicSticker.progress = cursor.getInt(indexOfProgress)
                            mosaicSticker.downloadState = cursor.getInt(indexOfDownloadState)
                            mosaicSticker.hot = cursor.getInt(indexOfIsHot) != 0
                            mosaicSticker.mosaicHeightThumb = cursor.getString(indexOfMosaicHeightThumb)
                            mosaicSticker.mosaicId = cursor.getInt(indexOfMosaicId)
                            mosaicSticker.downloadPath = cursor.getString(indexOfDownloadPath)
                            mosaicSticker.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            mosaicSticker.localPath = cursor.getString(indexOfLocalPath)
                            mosaicSticker.groupName = cursor.getString(indexOfGroupName)
                            mosaicSticker.thumbPath = cursor.getString(indexOfThumbPath)
                            mosaicSticker.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = mosaicSticker
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                } else if (downloadType.equals("font")) {
                    val query = RoomSQLiteQuery.acquire("SELECT * FROM Font WHERE downloadPath = ?", 1)
                    query.bindString(1, localName)
                    database.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(database, query, false)
                    try {
                        val indexOfFontType = CursorUtil.getColumnIndexOrThrow(cursor, "fontType")
                        val indexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position")
                        val indexOfNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay")
                        val indexOfProgress = CursorUtil.getColumnIndexOrThrow(cursor, "progress")
                        val indexOfDownloadState = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState")
                        val indexOfIsHot = CursorUtil.getColumnIndexOrThrow(cursor, "isHot")
                        val indexOfFontName = CursorUtil.getColumnIndexOrThrow(cursor, "fontName")
                        // shopPosition is its own Int column, read alongside position; fontName is
                        // the only extra string column for this type.
                        val indexOfShopPosition = CursorUtil.getColumnIndexOrThrow(cursor, "shopPosition")
                        val indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val indexOfFileName = CursorUtil.getColumnIndexOrThrow(cursor, "fileName")
                        val indexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath")
                        val indexOfDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")
                        val indexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath")
                        val indexOfGroupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName")
                        val indexOfDownloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType")
                        val indexOfThumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath")
                        val indexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode")
                        if (cursor.moveToFirst()) {
                            val id = cursor.getLong(indexOfId)
                            val fileName = cursor.getString(indexOfFileName)
                            val rowDownloadType = cursor.getString(indexOfDownloadType)
                            val fontEntity = FontEntity(id, rowDownloadType, fileName)
                            fontEntity.fontType = cursor.getInt(indexOfFontType)
                            fontEntity.position = cursor.getInt(indexOfPosition)
                            fontEntity.needPay = cursor.getInt(indexOfNeedPay) != 0
                            fontEntity.progress = cursor.getInt(indexOfProgress)
                            fontEntity.downloadState = cursor.getInt(indexOfDownloadState)
                            fontEntity.isHot = cursor.getInt(indexOfIsHot) != 0
                            fontEntity.fontName = cursor.getString(indexOfFontName)
                            fontEntity.shopPosition = cursor.getInt(indexOfShopPosition)
                            fontEntity.downloadPath = cursor.getString(indexOfDownloadPath)
                            fontEntity.downloaded = cursor.getInt(indexOfDownloaded) != 0
                            fontEntity.localPath = cursor.getString(indexOfLocalPath)
                            fontEntity.groupName = cursor.getString(indexOfGroupName)
                            fontEntity.thumbPath = cursor.getString(indexOfThumbPath)
                            fontEntity.versionCode = cursor.getString(indexOfVersionCode)
                            clazz = fontEntity
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                }

                // clazz is still null for an unknown downloadType or a missing row. Both cases
                // skip the download and reach the final failure without publishing progress.
                if (clazz != null) {
                    // BaseDownLoadWork decides the target location from the loaded entity. A null
                    // result skips the download, and the run fails without touching the row.
                    val localFile = BaseDownLoadWork.getDownloadFile(context, clazz)
                    var result = false
                    if (localFile != null) {
                        // The CDN URL is tried first. downloadFile reports the outcome as a
                        // Boolean, and false leads to exactly one more attempt.
                        result = downloadFile(client, localFile, keyCdn)
                        // Second and last attempt in this run. Since a failed download returns
                        // failure rather than retry, WorkManager does not repeat the work on its
                        // own; a new attempt needs another enqueueDownload call.
                        if(!result) result = downloadFile(client, localFile, key)
                        if (result) {
                            // downloaded and localPath are set through the shared DownloadEntity
                            // type, so every branch below writes them. Later readers of the row
                            // find the file at the path this run wrote to.
                            clazz.downloaded = true
                            clazz.localPath = localFile.path
                            // 更新数据库
                            if (downloadType.equals("sticker")) {
                                // Sticker rows get only those two common fields changed. No status
                                // fields exist on this type, so nothing else is set before the
                                // update.
                                stickerDao.updateSticker(clazz as StickerItem)
                            } else if (downloadType.equals("free_background")) {
                                // This cast succeeds as long as the lookup above built a
                                // BackgroundItem for the same downloadType string. Changing one of
                                // the two if-chains without the other would throw
                                // ClassCastException here.
                                val backgroundItem = clazz as BackgroundItem
                                // On success each typed row gets its type column set to 2,
                                // progress to 100 and downloadState to 2. The failure path writes
                                // 1, 0 and 0 to the same three fields.
                                backgroundItem.freeType = 2
                                backgroundItem.progress = 100
                                backgroundItem.downloadState = 2
                                stickerDao.updateBackgroundItem(backgroundItem)
                            } else if (downloadType.equals("poster_cover")) {
                                val posterCollageSticker = clazz as PosterCollageSticker
                                posterCollageSticker.posterType = 2
                                posterCollageSticker.progress = 100
                                posterCollageSticker.downloadState = 2
                                // The update receives the entity that carries the row id read
                                // earlier; only the fields changed above differ from what was
                                // loaded.
                                stickerDao.updatePosterCollageSticker(posterCollageSticker)
                            } else if (downloadType.equals("splicing_cover")) {
                                val splicingCollageSticker = clazz as SplicingCollageSticker
                                splicingCollageSticker.splicingType = 2
                                splicingCollageSticker.progress = 100
                                splicingCollageSticker.downloadState = 2
                                stickerDao.updateSplicingCollageSticker(splicingCollageSticker)
                            } else if (downloadType.equals("cutout_background")) {
                                val cutoutBackgroundEntity = clazz as CutoutBackground
                                cutoutBackgroundEntity.cutoutBackgroundType = 2
                                cutoutBackgroundEntity.progress = 100
                                cutoutBackgroundEntity.downloadState = 2
                                stickerDao.updateCutoutBackground(cutoutBackgroundEntity)
                            } else if (downloadType.equals("mosaic")) {
                                val mosaicSticker = clazz as MosaicSticker
                                mosaicSticker.mosaicType = 2
                                mosaicSticker.progress = 100
                                mosaicSticker.downloadState = 2
                                stickerDao.updateMosaicSticker(mosaicSticker)
                            } else if (downloadType.equals("font")) {
                                val fontEntity = clazz as FontEntity
                                fontEntity.fontType = 2
                                fontEntity.progress = 100
                                fontEntity.downloadState = 2
                                stickerDao.updateFont(fontEntity)
                            }
                            // Success carries no output Data. Callers learn the local path by
                            // reading the row again, not from the WorkInfo.
                            return ListenableWorker.Result.success()
                        } else {
                            // 更新状态
                            if (!downloadType.equals("sticker")) {
                                // As on the success path, each cast relies on the matching branch
                                // above having built this subclass for the same string.
                                if (downloadType.equals("free_background")) {
                                    val backgroundItem = clazz as BackgroundItem
                                    backgroundItem.freeType = 1
                                    backgroundItem.progress = 0
                                    backgroundItem.downloadState = 0
                                    stickerDao.updateBackgroundItem(backgroundItem)
                                } else if (downloadType.equals("poster_cover")) {
                                    val posterCollageSticker = clazz as PosterCollageSticker
                                    posterCollageSticker.posterType = 1
                                    posterCollageSticker.progress = 0
                                    posterCollageSticker.downloadState = 0
                                    stickerDao.updatePosterCollageSticker(posterCollageSticker)
                                } else if (downloadType.equals("splicing_cover")) {
                                    val splicingCollageSticker = clazz as SplicingCollageSticker
                                    splicingCollageSticker.splicingType = 1
                                    splicingCollageSticker.progress = 0
                                    splicingCollageSticker.downloadState = 0
                                    stickerDao.updateSplicingCollageSticker(splicingCollageSticker)
                                } else if (downloadType.equals("cutout_background")) {
                                    val cutoutBackgroundEntity = clazz as CutoutBackground
                                    cutoutBackgroundEntity.cutoutBackgroundType = 1
                                    cutoutBackgroundEntity.progress = 0
                                    cutoutBackgroundEntity.downloadState = 0
                                    stickerDao.updateCutoutBackground(cutoutBackgroundEntity)
                                } else if (downloadType.equals("mosaic")) {
                                    val mosaicSticker = clazz as MosaicSticker
                                    mosaicSticker.mosaicType = 1
                                    mosaicSticker.progress = 0
                                    mosaicSticker.downloadState = 0
                                    stickerDao.updateMosaicSticker(mosaicSticker)
                                } else if (downloadType.equals("font")) {
                                    val fontEntity = clazz as FontEntity
                                    fontEntity.fontType = 1
                                    fontEntity.progress = 0
                                    fontEntity.downloadState = 0
                                    stickerDao.updateFont(fontEntity)
                                }
                            }

                            // key-download-state with value 3 is the only progress this worker
                            // publishes. It is sent only here, after both download attempts
                            // failed, and not on success or on any of the earlier failure exits.
                            val progressData =
                                Data.Builder().putInt("key-download-state", 3)
                                    .build()
                            // The future returned by setProgressAsync is not awaited before the
                            // failure result is returned on the next line.
                            setProgressAsync(progressData)
                            // failure() tells WorkManager not to retry this request, and any work
                            // chained after it is marked failed as well.
                            return ListenableWorker.Result.failure()
                        }
                    }
                }
            }
        }
        // Shared exit for null input, a null database, an unknown downloadType, a missing row or a
        // null target file. None of these publishes progress or writes to the database.
        return ListenableWorker.Result.failure()
    }
}
