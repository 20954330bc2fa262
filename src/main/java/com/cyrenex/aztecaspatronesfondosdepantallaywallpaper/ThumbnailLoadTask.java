/*
 * Loads one asset as a thumbnail off the main thread. The constructor captures the view, its
 * resources and a target size. doInBackground decodes the asset twice, first for its bounds only
 * and then subsampled, and stores the result in the ThumbnailCache passed to execute.
 * onPostExecute shows the drawable only if the view's tag still equals this asset name; otherwise
 * the thumbnail is just cached.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset scaled down to about the size of its view, caches it, and shows it if the view
 * still waits for that asset (its tag).
 */
public class ThumbnailLoadTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable>
{
    private final ImageView view;
    private final String assetName;
    private final Resources resources;
    private final int targetSize;

    public ThumbnailLoadTask(ImageView view, String assetName)
    {
        this.view = view;
        this.assetName = assetName;
        this.resources = view.getResources();
        // The layout width can be MATCH_PARENT or WRAP_CONTENT, which are negative, and an
        // unmeasured view reports 0. In each of those cases the loop below is skipped and the
        // asset is decoded at full size.
        this.targetSize = view.getLayoutParams() != null ? view.getLayoutParams().width : view.getWidth();
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... cache)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass fills in outWidth and outHeight and returns
            // no bitmap.
            options.inJustDecodeBounds = true;
            decode(options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the shorter side would still be at least targetSize.
            // Example: for 1000x800 and a target of 80, 800/2=400, 800/4=200 and 800/8=100 all
            // pass, but 800/16=50 does not, so the bitmap is decoded at 1/8, giving 125x100.
            while (targetSize > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= targetSize)
            {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(options);
            if (bitmap == null)
            {
                return null;
            }
            BitmapDrawable thumbnail = new BitmapDrawable(resources, bitmap);
            // cache[0] is the ThumbnailCache that getThumbnail passes to execute. The entry is
            // stored even if the view has moved on to another asset.
            cache[0].put(assetName, thumbnail);
            return thumbnail;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException
    {
        try (InputStream in = resources.getAssets().open(assetName))
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail)
    {
        // A recycled view may now carry another asset's name, and then this result must not
        // overwrite it. Clearing the tag afterwards marks the view as no longer waiting.
        if (thumbnail != null && assetName.equals(view.getTag()))
        {
            view.setImageDrawable(thumbnail);
            view.setTag(null);
        }
    }
}
