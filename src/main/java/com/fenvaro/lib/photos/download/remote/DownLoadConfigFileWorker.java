package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import parser.ConfigParser;

/**
 * A worker that fetches the material catalogue at its "key-uri" input and hands the JSON to its parser,
 * which stores it in the sticker database. A failed fetch, a body that is no JSON object, or a parser
 * that throws or returns false fails the work.
 */
public abstract class DownLoadConfigFileWorker extends BaseDownLoadWork {
    public static final String KEY_URI = "key-uri";

    public DownLoadConfigFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract ConfigParser getParser();

    @NonNull
    @Override
    public Result doWork(OkHttpClient client, Context context) {
        String url = getInputData().getString(KEY_URI);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return Result.failure();
            }
            return getParser().parseMosaicConfig(JSON.parseObject(response.body().string()), context)
                    ? Result.success() : Result.failure();
        } catch (Exception e) {
            Log.e("DownLoadConfigFile", "catalogue " + url + " not stored", e);
            return Result.failure();
        }
    }
}
