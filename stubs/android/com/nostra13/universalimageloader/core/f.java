// Stand-in for the image-loader library's shared loader (called as com.nostra13.universalimageloader.core.f):
// a() is the one loader; a(uri, view) loads a local path, a file:// URI, an http URL or a file-store key
// of the stand-in server (ZBaseService.fileUrl) into the ImageView off the main thread. Remote images
// are downloaded once into the cache folder "images"; bitmaps are decoded downsampled to the view's size.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ag.common.net.ZBaseService;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class f {
    private static f instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    /** the uri each view waits for; a later call for the same view replaces it */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Loads uri into view; an empty uri only drops the view's pending load. Call on the main thread. */
    public void a(final String uri, final ImageView view) {
        if (TextUtils.isEmpty(uri)) {
            pending.remove(view);
            return;
        }
        pending.put(view, uri);
        final Context context = view.getContext().getApplicationContext();
        final int size = Math.max(view.getWidth(), view.getHeight()) > 0 ? Math.max(view.getWidth(), view.getHeight()) : 512;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = file(context, uri);
                final Bitmap bitmap = file != null ? decode(file, size) : null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending.get(view))) {
                            pending.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    File file(Context context, String uri) {
        if (uri.startsWith("file://")) {
            return new File(Uri.parse(uri).getPath());
        }
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        String url = uri.startsWith("http://") || uri.startsWith("https://") ? uri : ZBaseService.fileUrl(context, uri);
        File cached = new File(new File(context.getCacheDir(), "images"), Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (!cached.exists()) {
            cached.getParentFile().mkdirs();
            File tmp = new File(cached.getPath() + "." + Thread.currentThread().getId());
            if (!ZBaseService.downloadSync(context, url, tmp) || !tmp.renameTo(cached)) {
                tmp.delete();
                return null;
            }
        }
        return cached;
    }

    static Bitmap decode(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
