/*
 * Downloads a URL into a file on a new background thread and delivers progress and errors to
 * OnDownloadProgress on the main thread. downloadFile starts the thread, download runs the
 * blocking copy loop, and every callback goes through the one main-looper Handler. Progress only
 * rises and stays at or below 99 while copying. 100 comes after both streams are closed, and any
 * exception stops the copy and reaches onError instead.
 */
package com.core.lib.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载(GET)，在后台线程进行，进度(0-100)和错误在主线程回调。
 */
public class HttpRequest {

    public interface OnDownloadProgress {
        /** 下载进度 0-100，100 表示文件已写完 */
        public void onProgressChanged(int progress);

        public void onError(Exception e);
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void downloadFile(final String url, final String filePath,
            final OnDownloadProgress listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, filePath, listener);
                } catch (final Exception e) {
                    // Any failure in opening, reading or writing arrives here once; progress
                    // values posted earlier may still be delivered before onError.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "HttpRequest-download").start();
    }

    private static void download(String url, String filePath, OnDownloadProgress listener)
            throws IOException {
        HttpURLConnection conn = ApiClient.openGet(url);
        try {
            // This is -1 when the server sends no length; then no intermediate progress is
            // reported, only the final 100.
            long total = conn.getContentLength();
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // With a known length, e.g. total 100000, the first 8192 bytes give 8; the cap
                    // at 99 keeps 100 for after the streams close, even if more bytes arrive than
                    // announced.
                    if (total > 0) {
                        // 100 只在写完后报告
                        int progress = (int) Math.min(99, done * 100 / total);
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            postProgress(listener, progress);
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            postProgress(listener, 100);
        } finally {
            conn.disconnect();
        }
    }

    private static void postProgress(final OnDownloadProgress listener, final int progress) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressChanged(progress);
            }
        });
    }
}
