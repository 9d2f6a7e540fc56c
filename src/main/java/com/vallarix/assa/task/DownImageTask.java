/*
 * Loads a Bitmap for an image reference and passes it to an optional listener. A relative name is
 * turned into a server image URL. doInBackground first checks the "image" ACache under that URL
 * and only downloads on a miss, storing what it gets. onPostExecute reports success or failure
 * from the bitmap field.
 */
package com.vallarix.assa.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vallarix.assa.utils.cache.ACache;

import java.io.InputStream;
import java.net.URL;

public class DownImageTask extends AsyncTask<Void, Void, Object> {

    private String imgUrl;
    private Context ctx;
    private Bitmap bitmap;

    private ACache aCache;

    public DownImageTask(Context ctx, String imgUrl) {

        this.imgUrl = imgUrl.startsWith("http") || imgUrl.contains("www.") ? imgUrl : System.getProperty("assa.server", "https://www.shop-server.example") + "/smartservice/image?filename=" + imgUrl;

        this.ctx = ctx;
        this.aCache = ACache.getACache(ctx, "image");
    }

    @Override
    protected Object doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            bitmap = aCache.getAsBitmap(imgUrl);

            if (bitmap != null)
                this.bitmap = bitmap;
            else {
                try {
                    // 从网络加载图片
                    InputStream is = new URL(imgUrl).openStream();
                    // decodeStream returns null for data that is not an image, which later leads
                    // to onFail.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The downloaded bitmap is also cached under the full URL, so the next task for
                // the same URL skips the network.
                this.bitmap = bitmap;
                aCache.put(imgUrl, bitmap);
            }
        }
        catch (Exception exp)
        {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        // This uses the bitmap field set in doInBackground, not the result argument; a null bitmap
        // means the listener's onFail is called.
        if (bitmap != null) {
            if (onLoadedListener != null)
                onLoadedListener.onSuccess(bitmap, ctx);
        } else {
            if (onLoadedListener != null)
                onLoadedListener.onFail(ctx);
        }
    }

    private onLoadedListener onLoadedListener;

    public void setOnLoadedListener(onLoadedListener onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    public interface onLoadedListener {
        void onSuccess(Bitmap mBitmap, Context context);

        void onFail(Context context);
    }
}
