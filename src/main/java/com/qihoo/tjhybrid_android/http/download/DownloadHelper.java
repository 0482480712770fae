/*
 * Downloads a file from a URL to a given path, reporting progress to a DownloadListener. Each
 * instance lazily builds its own OkHttpClient, with the progress interceptor bound to its
 * listener, and its own Retrofit. download streams the response, copies it to disk on the io
 * scheduler and emits the written File. A failure while fetching or writing reaches subscribers as
 * an error.
 */
package com.qihoo.tjhybrid_android.http.download;

import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.qihoo.tjhybrid_android.Utils.GsonHelper;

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

    private static final int DEFAULT_CONNECT_TIMEOUT_SECOND = 15;
    private static final String BASE_URL = "http://demo.example/";

    private DownloadListener listener;
    private Retrofit retrofit;
    private OkHttpClient client;

    private DownloadHelper(DownloadListener listener) {
        this.listener = listener;
    }

    public static DownloadHelper create(DownloadListener listener) {
        return new DownloadHelper(listener);
    }

    public Observable<File> download(String url, final String targetPath) {
        // Writing is moved onto the io scheduler so the blocking disk copy stays off the caller's
        // thread; the File is emitted once the copy finishes.
        return getService()
                .download(url)
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(@NonNull ResponseBody responseBody) throws Exception {
                        return writeResponseBodyToDisk(responseBody, targetPath);
                    }
                });
    }

    private DownloadService getService() {
        return getRetrofit().create(DownloadService.class);
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getOkhttpClient())
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getDeserializer()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
        }
        return retrofit;
    }

    private OkHttpClient getOkhttpClient() {
        if (client == null) {
            // The progress interceptor is an application interceptor and Stetho a network one;
            // only the connect timeout is set, so reads and writes use OkHttp's defaults.
            client = new OkHttpClient.Builder()
                    .addInterceptor(DownloadProgressInterceptor.create(listener))
                    .addNetworkInterceptor(new StethoInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(DEFAULT_CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private File writeResponseBodyToDisk(ResponseBody body, String targetPath) throws IOException {
        File targetFile = new File(targetPath);
        targetFile.getParentFile().mkdirs();
        // Any existing file at the path is removed first, so the result holds only the new
        // download.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[4096];

            // contentLength is -1 when the server sends no length, and that value then shows in
            // the log as the total.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(targetFile);

            // Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte body
            // takes writes of 4096, 4096 and 1808 bytes.
            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;

                Log.d(DownloadHelper.class.getSimpleName(), "file download: " + fileSizeDownloaded + " of " + fileSize);
            }

            outputStream.flush();

            return targetFile;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
