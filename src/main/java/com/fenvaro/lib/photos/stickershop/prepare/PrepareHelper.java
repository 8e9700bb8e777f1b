/*
 * Queues one WorkManager job per catalogue, seven in all, each with its own parser worker class
 * and the catalogue's URL as input. Each job is unique under its worker's class name, so calling
 * prepare again while those jobs wait or run adds nothing new.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import config.PhotoLibUrls;

/**
 * Brings the material catalogues into the sticker database at app start: one parser worker for each
 * catalogue under photolib/config/ on the file server, run once a network is connected.
 */
public final class PrepareHelper {
    /**
     * Marked volatile so that the double-checked getInstance never hands another thread a
     * half-built object.
     */
    private static volatile PrepareHelper instance;

    private final Context context;

    private PrepareHelper(Context context) {
        // Keeps the application context, so the singleton doesn't hold on to an activity that
        // called it.
        this.context = context.getApplicationContext();
    }

    public static PrepareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrepareHelper.class) {
                if (instance == null) {
                    instance = new PrepareHelper(context);
                }
            }
        }
        return instance;
    }

    public void prepare() {
        enqueue(StickerConfigFileParserWork.class, "sticker.json");
        enqueue(FreeCollageConfigParserWorker.class, "free_collage.json");
        enqueue(PosterCollageConfigParserWorker.class, "poster_collage.json");
        enqueue(SplicingCollageConfigParserWorker.class, "splicing_collage.json");
        enqueue(CutoutBackgroundConfigParserWorker.class, "cutout_background.json");
        enqueue(CutoutStencilConfigParserWorker.class, "cutout_stencil.json");
        enqueue(MosaicConfigParserWorker.class, "mosaic.json");
    }

    /** Work still waiting or running from an earlier call is kept. */
    private void enqueue(Class<? extends ListenableWorker> worker, String catalogue) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data input = new Data.Builder()
                .putString(DownLoadConfigFileWorker.KEY_URI, PhotoLibUrls.getBaseUrl() + "config/" + catalogue)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setConstraints(constraints)
                .setInputData(input)
                .build();
        // The unique name is the worker's full class name. Each catalogue uses a different worker
        // class, so each gets its own slot, and a repeat call for the same catalogue is dropped
        // while the earlier job is pending.
        WorkManager.getInstance(context).enqueueUniqueWork(worker.getName(), ExistingWorkPolicy.KEEP, request);
    }
}
