/*
 * Loads images for ImageViews through one process-wide instance. A memory LruCache hit is set
 * immediately on the calling thread. Otherwise, one of three worker threads reads localPath or
 * downloads the URL, caches the decoded bitmap and posts it to the main thread. mViewUrls records
 * the last URL requested for each view, and the posted step sets the bitmap only if that URL is
 * still the latest, so a slow earlier load cannot overwrite a newer image.
 */
package com.core.lib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存缓存 -> 本地文件(localPath) -> 网络下载(并存到 localPath)，
 * 解码后在主线程设置到 ImageView。失败时 ImageView 保持原样。
 */
public class BitmapManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static BitmapManager mInstance;

    private final LruCache<String, Bitmap> mCache;
    /** 每个 ImageView 最后一次请求的 url，列表复用时旧图不会覆盖新图 */
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BitmapManager() {
        // The budget in bytes is one eighth of the heap, capped at 16 MiB. For example, a 64 MiB
        // heap gives 8 MiB, and a 256 MiB heap hits the 16 MiB cap.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by their pixel bytes, so the budget above counts bytes, not
                // entries.
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapManager getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapManager();
        }
        return mInstance;
    }

    /** 最后的 boolean 在调用处的含义不明，不使用 */
    public void loadBitmap(String url, String localPath, ImageView imageView, boolean flag) {
        loadBitmap(url, localPath, imageView, null, flag);
    }

    /** unused 在所有调用处都是 null */
    public void loadBitmap(final String url, final String localPath, final ImageView imageView,
            Object unused, boolean flag) {
        // For an empty URL or a missing view, nothing is recorded or loaded, so the view keeps its
        // current image.
        if (url == null || url.length() == 0 || imageView == null) {
            return;
        }
        synchronized (mViewUrls) {
            mViewUrls.put(imageView, url);
        }
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            // The cached path touches the view directly, so loadBitmap has to be called on the
            // main thread.
            imageView.setImageBitmap(cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, localPath);
                if (bitmap == null) {
                    // Failed loads are not cached and leave the view unchanged.
                    return;
                }
                mCache.put(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String latest;
                        synchronized (mViewUrls) {
                            latest = mViewUrls.get(imageView);
                        }
                        if (url.equals(latest)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, String localPath) {
        if (localPath != null && new File(localPath).exists()) {
            // A local file that fails to decode falls through to a fresh download.
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            if (bitmap != null) {
                return bitmap;
            }
        }
        try {
            byte[] data = download(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only data that decoded as an image is written to localPath.
            if (bitmap != null && localPath != null) {
                save(data, localPath);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] download(String url) throws IOException {
        // Goes through ApiClient.openGet, so the api.server property rewrites the URL and a
        // non-2xx status becomes an IOException.
        HttpURLConnection conn = ApiClient.openGet(url);
        try {
            InputStream in = conn.getInputStream();
            try {
                return ApiClient.readAll(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void save(byte[] data, String localPath) {
        File file = new File(localPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // 存不下只影响下次从本地读取
            file.delete();
        }
    }
}
