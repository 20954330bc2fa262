package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's thumbnails, keyed by asset name and bounded to an eighth of the heap. */
public final class ThumbnailCache
{
    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String key, BitmapDrawable value)
        {
            return value.getBitmap().getByteCount();
        }
    };

    public static synchronized ThumbnailCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /** Returns the cached thumbnail, or runs the task to load it and returns null. */
    public BitmapDrawable getThumbnail(String assetName, ThumbnailLoadTask task)
    {
        BitmapDrawable thumbnail = cache.get(assetName);
        if (thumbnail == null)
        {
            task.execute(this);
        }
        return thumbnail;
    }

    void put(String assetName, BitmapDrawable thumbnail)
    {
        cache.put(assetName, thumbnail);
    }
}
