/*
 * Downloads a URL to a local file and reports byte progress to a listener. Each instance made by
 * create lazily builds its own Retrofit and OkHttp client. The client carries a progress
 * interceptor fed by that instance's listener. download returns a cold Observable: the body is
 * written to disk on an IO thread and the resulting File is emitted. Any IO failure comes out as
 * an error.
 */
package com.qihoo.billkeeper.http.download;

import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.qihoo.billkeeper.http.service.DownloadService;
import com.qihoo.billkeeper.utils.LogHelper;
import com.qihoo.tjhybrid_android.http.download.DownloadProgressInterceptor;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Limits only connecting; no read timeout is set, so large bodies can stream for as long as
     * needed.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_SECOND = 15;

    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * Set in the constructor before any client is built, since getOkhttpClient passes it to the
     * progress interceptor.
     */
    private DownloadListener listener;

    private DownloadHelper(DownloadListener listener) {
        this.listener = listener;
    }

    public static DownloadHelper create(DownloadListener listener) {
        return new DownloadHelper(listener);
    }

    public Observable<File> download(final String url, final String targetPath, final String targetName) {
        // observeOn(Schedulers.io()) makes the blocking file write in map run on an IO thread.
        return getService().download(url)
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(@NonNull ResponseBody responseBody) throws Exception {
                        return writeResponseBodyToDisk(responseBody, targetPath, targetName);
                    }
                });
    }

    private DownloadService getService() {
        return getRetrofit().create(DownloadService.class);
    }

    private Retrofit getRetrofit() {
        // Built once per instance and reused; create returns a new instance each call, so each
        // download gets its own client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://download.example/")
                    .client(getOkhttpClient())
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
        }

        return retrofit;
    }

    private OkHttpClient getOkhttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(DownloadProgressInterceptor.create(listener))
                    .addNetworkInterceptor(new StethoInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(DEFAULT_CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .build();
        }

        return client;
    }

    private File writeResponseBodyToDisk(ResponseBody body, String targetPath, String targetName) throws IOException {
        File targetFile = new File(targetPath, targetName);
        targetFile.getParentFile().mkdirs();
        // Any earlier file at the same path is removed so the result only holds this download's
        // bytes.
        if(targetFile.exists()) {
            targetFile.delete();
        }
        LogHelper.d(TAG, "writeResponseBodyToDisk: " + targetFile.getAbsolutePath());

        byte[] buffer = new byte[4096];

        // contentLength is -1 when the server sends no length; the value is only logged here.
        long fileSize = body.contentLength();
        long fileSizeDownloaded = 0;

        InputStream inputStream = body.byteStream();
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(targetFile);

            while (true) {
                // read returns up to 4096 bytes, or -1 at end of stream, which ends the loop.
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;

                Log.d(DownloadHelper.class.getSimpleName(), "file download: " + fileSizeDownloaded + " of " + fileSize);
            }

            outputStream.flush();
        } finally {
            // Both streams are closed even when a read or write throws; the exception then leaves
            // the method and becomes the Observable's error.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }

        return targetFile;
    }

}
