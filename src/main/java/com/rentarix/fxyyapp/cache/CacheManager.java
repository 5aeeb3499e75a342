package com.rentarix.fxyyapp.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rentarix.fxyyapp.service.SLDService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from the network into image views. The view shows the default picture at once and
 * the loaded one when it arrives, unless the view has been given another url meanwhile.
 */
public class CacheManager {
    /**
     * Results are posted back through this handler, so views are touched only on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows defaultRes, then the image at url once loaded; an empty url or a failed load keeps
     * defaultRes.
     */
    public static void inflateImage(final String url, final ImageView view, int defaultRes) {
        if (view == null) {
            return;
        }
        // The view is tagged before any early return. A load still running for an earlier url then
        // sees the change and drops its image.
        view.setTag(url);
        view.setImageResource(defaultRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SLDService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Waits 10 s to connect and 15 s to read, so a stalled server cannot hold this
                    // task indefinitely.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad url or undecodable data, leaves bitmap null and
                    // the default picture in place.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap loaded = bitmap;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the image only if the view still wants this url; a recycled list
                        // row may have been re-tagged meanwhile.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as inflateImage, for head pictures.
     */
    public static void inflateHeadFront(String url, ImageView view, int defaultRes) {
        inflateImage(url, view, defaultRes);
    }
}
