/*
 * Keeps the local sticker database in step with a remote sticker configuration, and then with
 * remote usage counts, through two WorkManager coroutine workers. ConfigFileAnalysisWork downloads
 * the configuration and its string table and applies the stored language tag. It then diffs
 * categories and stickers against the database, writes the changes and, on success, schedules
 * RemoteUseCountAnalysisWork. That second worker reads usage events, turns each into a sticker id
 * and value pair, and writes the value into the matching stored sticker's userCount. Both workers
 * turn any exception into a retry and give up once the run count reaches three.
 */
package com.faceunity.fu_ui.database

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.faceunity.fu_ui.database.dbBean.StickerBean
import com.faceunity.fu_ui.database.dbBean.StickerCategory
import com.faceunity.fu_ui.database.jsonBean.JsonGroup
import com.faceunity.fu_ui.database.jsonBean.JsonHead
import com.faceunity.fu_ui.database.jsonBean.JsonStringBean
import com.faceunity.fu_ui.database.repository.StickerRepository
import diff.ItemDiff
import prefs.SpUtil
import stats.UsageStatistics
import java.util.concurrent.TimeUnit

/**
 * Serves only as a namespace for the two workers and holds no state of its own.
 */
class StickerConfig {

    /**
     * Rewrites the database only when jsonHead.versionSame() is false or a language change was
     * flagged in preferences. Otherwise a successful run just schedules the usage worker.
     */
    class ConfigFileAnalysisWork(
        private val appContext: Context,
        params: WorkerParameters,
    ) : CoroutineWorker(appContext, params) {
        override suspend fun doWork(): Result {
            return try {
                var t: JsonGroup
                var stickerStringList: List<JsonStringBean>
                try {
                    // Both loads must succeed from the CDN service. If either call throws, both
                    // are fetched again from OSS, so the configuration and its strings always come
                    // from the same service.
                    t = FuCDNServices.service.loadStickerConfig()
                    stickerStringList = FuCDNServices.service.loadStickerString()
                    println(
                        "dbTest  FuCDNServices  stickerJsonGroup = ${t.header}" +
                                "  stickerJsonGroup.stickerCategories.size = ${t.stickerCategories.size}" +
                                "  stickerJsonGroup.stickers.size = ${t.stickers.size}" +
                                "  stickerStringList.size = ${stickerStringList.size}"
                    )
                } catch (e: Exception) {
                    // CDN失败时改用OSS
                    t = FuOSSServices.service.loadStickerConfig()
                    // A failure in the OSS fallback is not caught here. It falls through to the
                    // outer catch, which asks for a retry.
                    stickerStringList = FuOSSServices.service.loadStickerString()
                    println(
                        "dbTest  FuOSSServices  stickerJsonGroup = ${t.header}" +
                                "  stickerJsonGroup.stickerCategories.size = ${t.stickerCategories.size}" +
                                "  stickerJsonGroup.stickers.size = ${t.stickers.size}" +
                                "  stickerStringList.size = ${stickerStringList.size}"
                    )
                }
                // The language flag is cleared only after a successful sync in the second branch
                // below, so a run that throws keeps it set for the next attempt.
                val languageCode: String = SpUtil.store().getString("key_language_tag", "") as String
                val isLanguageChanged = SpUtil.store().getBoolean("key_is_language_changed", false) as Boolean
                // Only the first header entry is consulted. An empty header list throws here and
                // ends in a retry.
                val jsonHead: JsonHead = t.header[0]
                println("dbTest  jsonHead.versionSame() = ${jsonHead.versionSame()}  languageCode=$languageCode  isLanguageChanged=$isLanguageChanged")
                // A new version takes priority: it applies the language, syncs, then stores the
                // header's version. The language-only branch runs just when versionSame() is true.
                if (!jsonHead.versionSame()) {
                    t = t.changeLanguageCode(stickerStringList, languageCode)
                    syncStickerGroup(t)
                    // The version is saved only after syncStickerGroup returns, so a sync that
                    // throws leaves the previously stored version in place.
                    SpUtil.put(jsonHead.version, "key_sticker_config_version")
                } else if (isLanguageChanged) {
                    t = t.changeLanguageCode(stickerStringList, languageCode)
                    syncStickerGroup(t)
                    SpUtil.put(false, "key_is_language_changed")
                }
                println("dbTest  insertStickerList finish")
                // Called on every successful run. Because of the KEEP policy in the companion,
                // repeated calls leave an already scheduled periodic request untouched.
                scheduleRemoteUseCountAnalysis(appContext)
                Result.success()
            } catch (e: Exception) {
                println("dbTest  Exception  e = ${e.localizedMessage}")
                // runAttemptCount is 0 on the first run, so runs with counts 0, 1 and 2 may retry,
                // and the fourth run, with count 3, reports failure instead.
                Result.retry()
            }.let {
                //而这里，如果runAttemptCount《3，即运行次数小于3，则can retry，否则就fail
                if (it is Result.Retry && runAttemptCount >= 3) Result.failure() else it
            }.also { result ->
                println("dbTest doWork() result:$result")
            }
        }


        /**
         * 同步数据库        syncDb
         */
        private suspend fun syncStickerGroup(stickerJsonGroup: JsonGroup) {
            //categories
            var categories = stickerJsonGroup.stickerCategories

            // Categories are synced before stickers, each in three writes: delete, then insert,
            // then update of the kept rows.
            val categoryRepository = StickerRepository.instance.dao()
            val dbCategoryList = categoryRepository.getAllCategories()

            val insertCategoryList = ArrayList<StickerCategory>()
            val keepCategoryList = ArrayList<StickerCategory>()
            val deleteCategoryList = ArrayList<StickerCategory>()
            // ItemDiff compares the stored rows with the downloaded ones using categoryComparator.
            // Each diff result is handed to ItemPartitioner along with the three lists declared
            // above, and the writes below use whatever those lists hold once forEach finishes.
            ItemDiff(dbCategoryList, categories, ItemComparator::categoryComparator)
                .compute().forEach(
                    ItemPartitioner(
                        insertCategoryList,
                        keepCategoryList,
                        categories,
                        deleteCategoryList
                    )
                )
            println("dbTest deleteCategoryList.size = ${deleteCategoryList.size}  deleteCategoryList=$deleteCategoryList  insertCategoryList.size = ${insertCategoryList.size}  insertCategoryList=$insertCategoryList  keepCategoryList.size = ${keepCategoryList.size}  keepCategoryList=$keepCategoryList")
            // These are three separate DAO calls, so an exception between them leaves the earlier
            // writes applied. The worker then retries from a fresh download.
            categoryRepository.deleteCategories(deleteCategoryList)
            categoryRepository.insertCategories(insertCategoryList)
            categoryRepository.updateCategories(keepCategoryList)

            //stickers
            var stickers = stickerJsonGroup.stickers

            val stickerRepository = StickerRepository.instance
            val dbStickerList = stickerRepository.getAllStickers()

            val insertStickerList = ArrayList<StickerBean>()
            val keepStickerList = ArrayList<StickerBean>()
            val deleteStickerList = ArrayList<StickerBean>()

            // Uses the same diff-and-partition step as the categories, this time keyed by
            // stickerComparator against every stored sticker.
            ItemDiff(dbStickerList, stickers, ItemComparator::stickerComparator)
                .compute().forEach(
                    ItemPartitioner(
                        insertStickerList,
                        stickers,
                        keepStickerList,
                        deleteStickerList
                    )
                )
            println("dbTest deleteStickerList.size = ${deleteStickerList.size}  deleteStickerList=$deleteStickerList  insertStickerList.size = ${insertStickerList.size}  insertStickerList=$insertStickerList  keepStickerList.size = ${keepStickerList.size}  keepStickerList=$keepStickerList")
            stickerRepository.dao().deleteStickers(deleteStickerList)
            stickerRepository.dao().insertStickers(insertStickerList)
            // Kept stickers go through the repository's updateStickers rather than the DAO, the
            // same call the usage worker uses for userCount.
            stickerRepository.updateStickers(keepStickerList)
        }


        companion object {
            /**
             * Enqueues the usage-count worker as unique periodic work named
             * "remoteUseCountAnalysis". It runs every 12 hours and only while a network connection
             * is available.
             */
            fun scheduleRemoteUseCountAnalysis(context: Context) {
                val constraints =
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                /**
                 * enqueueUniquePeriodicWork
                 * ExistingPeriodicWorkPolicy.KEEP -if the same named work has not finished yet,keep the old one
                 */
                val workRequest =
                    PeriodicWorkRequestBuilder<RemoteUseCountAnalysisWork>(
                        12,
                        TimeUnit.HOURS,
                    )
                        .setConstraints(constraints)
                        .addTag("remoteUseCountAnalysis")
                        .build()

                WorkManager
                    .getInstance(context)
                    .enqueueUniquePeriodicWork(
                        "remoteUseCountAnalysis",
                        ExistingPeriodicWorkPolicy.KEEP,
                        workRequest,
                    )
            }
        }
    }

    /**
     * Turns recorded usage events into per-sticker counts and stores them. In this code it is
     * scheduled only by ConfigFileAnalysisWork.
     */
    class RemoteUseCountAnalysisWork(
        appContext: Context,
        params: WorkerParameters,
    ) :
        CoroutineWorker(appContext, params) {
        override suspend fun doWork(): Result {
            return try {
                val statisticsEvents = UsageStatistics.events(applicationContext)

                val statics =
                    statisticsEvents.sortedWith(EventOrder::stickerByValueDesc)
                        .map {
                            // The id is the third colon-separated field: "a:b:17" splits into
                            // ["a","b","17"] and yields 17. Fewer than three fields, or a
                            // non-numeric third field, throws, and the whole run retries.
                            val stickerId = it.eventName
                                .split(":")[2].toInt()
                            println("dbTest RemoteUseCountAnalysisWork stickerId:$stickerId  it.value:${it.value}")
                            Pair(stickerId, it.value)
                        }
                // The update starts only after every event has mapped, so one malformed event name
                // blocks the whole batch.
                updateStickerUserCounts(statics)
                Result.success()
            } catch (e: Exception) {
                Result.retry()
            }.let {
                //而这里，如果runAttemptCount《3，即运行次数小于3，则can retry，否则就fail
                if (it is Result.Retry && runAttemptCount >= 3) Result.failure() else it
            }.also { result ->
                println("dbTest RemoteUseCountAnalysisWork result:$result")
            }
        }

        /**
         * Loads all stored stickers once and looks each event's id up with a linear find. Ids with
         * no stored sticker are dropped by mapNotNull, and each match's copy() receives the event
         * value as userCount.
         */
        private suspend fun updateStickerUserCounts(statics: List<Pair<Int, Int>>) {
            val allStickers = StickerRepository.instance.getAllStickers()
            val updateStickerList = statics.mapNotNull { (first, second) ->
                val stickerBean = allStickers.find { sticker -> sticker.stickerId == first }
                stickerBean?.copy()?.apply {
                    userCount = second
                }
            }
            Log.e("dbTest", "syncDb  updateStickerList.size: ${updateStickerList.size}")
            // Only stickers that appear both in the events and in the database are in this list.
            // Stickers without an event are not passed to updateStickers.
            StickerRepository.instance.updateStickers(updateStickerList)
        }

    }

}
