package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A worker that downloads material: it builds the HTTP client and hands it to doWork(client, context).
 * Downloaded files go to filesDir/photolib/{downloadType}/.
 */
public abstract class BaseDownLoadWork extends Worker {
    public BaseDownLoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .build();
        return doWork(client, getApplicationContext());
    }

    @NonNull
    public abstract Result doWork(OkHttpClient client, Context context);

    /** The local file for an entity's download, named by its fileName. */
    public static File getDownloadFile(Context context, DownloadEntity entity) {
        return getDownloadFile(context, entity, entity.fileName);
    }

    /** The local file named fileName for one of an entity's downloads; null without a name or a folder. */
    public static File getDownloadFile(Context context, DownloadEntity entity, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File folder = new File(context.getFilesDir(), "photolib" + File.separator + entity.downloadType);
        // Checked after mkdirs: another download may create the folder at the same time.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            return null;
        }
        return new File(folder, fileName);
    }

    /**
     * Downloads url into file. Returns false, leaving no file, on a bad address, a failed request or a
     * status other than 2xx.
     */
    protected boolean downloadFile(OkHttpClient client, File file, String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }
}
