/*
 * WorkManager job that downloads one sticker bundle into app storage and records the outcome on
 * the sticker row. Input data names the sticker and the category, bundle type and bundle name that
 * form both the remote path and the local file path. A failed or rejected download resets the
 * row's downloadState to 0, a success sets it to 2, and a thrown error asks WorkManager to retry.
 * The fourth attempt that would retry becomes a failure.
 */
package com.faceunity.fu_ui.database

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.faceunity.fu_ui.database.repository.StickerRepository
import java.io.File

public class StickerDownload {
    public class StickerDownLoadWork(
        appContext: Context, params: WorkerParameters
    ) : CoroutineWorker(appContext, params) {
        override suspend fun doWork(): ListenableWorker.Result {
            // A missing id gives -1, which then reaches getSticker unchanged.
            val stickerId = inputData.getInt("sticker_id", -1)
            // These non-null assertions sit outside the try, so missing keys throw from doWork
            // instead of retrying.
            val categoryName = inputData.getString("categoryName")!!
            val bundleType = inputData.getString("bundleType")!!
            val bundleName = inputData.getString("bundleName")!!
            println("StickerDownLoadWork  bundleName:$bundleName")
            val downloadResult = try {
                val baseDirectory = File(
                    applicationContext.filesDir,
                    "${FuDatabaseConfig.baseDir}"
                ).canonicalFile
                val directory = File(
                    applicationContext.filesDir,
                    "${FuDatabaseConfig.baseDir}/$categoryName/$bundleType"
                )
                val file = File(directory, bundleName)
                // Compares canonical paths so a name holding ".." that resolves outside baseDir is
                // refused with a failure, which is not retried.
                if (!file.canonicalPath.startsWith(baseDirectory.path + File.separator)) {
                    ListenableWorker.Result.failure()
                } else {
                    // execute() blocks the worker's coroutine until the response headers arrive;
                    // the relative path mirrors the local directory layout.
                    val body =
                        FuCDNServices.service.downloadSticker("$categoryName/$bundleType/$bundleName")
                            .execute().body()
                    // A null body, such as on an HTTP error status, writes nothing and fails.
                    if (body != null) {
                        val input = body.byteStream()
                        input.use {
                            // Directories are created only once a body exists, so failed requests
                            // leave no empty folders.
                            if (!directory.exists()) {
                                directory.mkdirs()
                            }
                            file.outputStream().use { output ->
                                it.copyTo(output)
                            }
                        }
                        ListenableWorker.Result.success()
                    } else {
                        ListenableWorker.Result.failure()
                    }
                }
            } catch (e: Exception) {
                // Any exception, network or file I/O, becomes a retry; a partially written file is
                // left in place for the next attempt to overwrite.
                ListenableWorker.Result.retry()
            }
            // Give up after three attempts
            val result = if (downloadResult is ListenableWorker.Result.Retry && runAttemptCount >= 3) {
                // runAttemptCount is 0 on the first run, so retries happen at counts 0, 1 and 2,
                // and a retry at count 3 turns into failure.
                ListenableWorker.Result.failure()
            } else {
                downloadResult
            }
            val repository = StickerRepository.instance
            when (result) {
                is ListenableWorker.Result.Failure -> {
                    val sticker = repository.getSticker(stickerId)
                    // copy() drops userCount and downloadState, so userCount is carried over by
                    // hand before the state is set.
                    repository.updateSticker(sticker.copy().also {
                        it.userCount = sticker.userCount
                        it.downloadState = 0
                    })
                    println("StickerDownLoadWork doWork() Result.Failure")
                }

                is ListenableWorker.Result.Retry -> {
                    // The row is left untouched, so its state stays as it was while WorkManager
                    // reschedules.
                    println("StickerDownLoadWork doWork() Result.Retry  runAttemptCount:${runAttemptCount}")
                }

                is ListenableWorker.Result.Success -> {
                    val sticker = repository.getSticker(stickerId)
                    repository.updateSticker(sticker.copy().also {
                        it.userCount = sticker.userCount
                        it.downloadState = 2
                    })
                    println("StickerDownLoadWork doWork() Result.Success")
                }
            }
            // The returned result, not the database update, is what WorkManager uses to decide
            // rescheduling.
            return result
        }
    }
}
