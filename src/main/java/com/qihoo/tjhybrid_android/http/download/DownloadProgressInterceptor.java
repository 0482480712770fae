/*
 * Wraps each response body so that reading it reports download progress. The interceptor that
 * create returns lets the chain run, then rebuilds the response with a ProgressBody around the
 * original body. ProgressBody passes the content type and length straight through. On the first
 * source() call it wraps the body's source in a ForwardingSource that adds each chunk to a running
 * count and hands that count, with contentLength, to the listener.
 */
package com.qihoo.tjhybrid_android.http.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 读取响应体时向 DownloadListener 报告下载进度
 */
public class DownloadProgressInterceptor {

    public static Interceptor create(final DownloadListener listener) {
        return chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
        };
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is built once and kept, so every later source() call shares one
            // byte counter instead of starting again at zero.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        // Worked example: reads of 8192, 8192 and 3616 bytes, then -1 at the end,
                        // report 8192, 16384, 20000 and 20000 again, because -1 is not added but
                        // the listener is still called.
                        if (count != -1) {
                            read += count;
                        }
                        if (listener != null) {
                            listener.onProgress(read, body.contentLength());
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
