/*
 * Shows one gallery photo full-screen. onCreate reads the position extra and finds that file name
 * in the gallery's photo-file array. It then decodes the file from the assets folder into the
 * ImageView that the setContentView() hook built during super.onCreate. The Up arrow depends on
 * the parent-class array: it shows only when that array names a loadable class other than this
 * one.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen: the photo at the extra "index_position" of the gallery. */
public class Gallery127814_Content extends AndromoActivity
{
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private ImageView photo;

    @Override
    protected void setContentView()
    {
        // The view is built in the hook because AndromoActivity.onCreate calls setContentView()
        // before this class's onCreate body runs, so photo is already set when the bitmap is
        // decoded.
        photo = new ImageView(this);
        setContentView(photo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery127814_activity_title);

        // A missing extra falls back to 0, the first photo. A position past the end of the array
        // throws ArrayIndexOutOfBoundsException, which the IOException handler below does not
        // catch.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery127814_photo_files);
        try (InputStream in = getAssets().open("Gallery127814/gallery_0/" + photoFiles[position]))
        {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        catch (IOException e)
        {
            // If the asset cannot be opened, the screen still appears, with an empty image view.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
