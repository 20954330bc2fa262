/*
 * Runs the app under Robolectric and checks the gallery from the outside. It launches the
 * manifest's launcher activity and inspects the action bar, the grid's layout, spacing and
 * thumbnail colours. It also taps photos and follows the intents they start into the detail
 * screen. Its static helpers (launch, asset, assertShowsColour, recycler) and the photo colours
 * are shared with PhotoMenuTest. Thumbnails are decoded synchronously before each test, so the
 * grid shows real bitmaps by the time assertions run.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode makes BitmapFactory decode real pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /** Colours of the placeholder photos, in the order of the photo arrays. */
    static final int[] PHOTO_COLOURS = {Color.rgb(220, 30, 30), Color.rgb(30, 170, 60), Color.rgb(30, 60, 220), Color.rgb(240, 210, 30)};

    @Before
    public void loadThumbnailsInPlace()
    {
        // Runs each AsyncTask's background work on the calling thread at once, so
        // ThumbnailLoadTask has decoded before the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as the launcher does and returns its first screen. */
    static AppCompatActivity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity the app declares there.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try
        {
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> launcher =
                    (Class<? extends AppCompatActivity>)Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, resume and visible, and idling
            // afterwards runs posted work such as layout passes and AsyncTask results.
            AppCompatActivity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Checks the colour at the centre of a decoded photo. */
    static void assertShowsColour(int expected, Bitmap photo)
    {
        int actual = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // A tolerance of under 12 per channel allows for JPEG compression drift. The hex of the
        // actual pixel is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 12
                && Math.abs(Color.green(actual) - Color.green(expected)) < 12
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 12);
    }

    static void assertShowsColour(int expected, ImageView view)
    {
        assertShowsColour(expected, ((BitmapDrawable)view.getDrawable()).getBitmap());
    }

    /** The bytes of the photo at position, as the app ships it. */
    static byte[] asset(int position) throws IOException
    {
        // Builds the same asset path that Gallery127814_Content opens, so the bytes compared are
        // exactly the shipped file.
        String name = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery127814_photo_files)[position];
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery127814/gallery_0/" + name))
        {
            return in.readAllBytes();
        }
    }

    static RecyclerView recycler(Activity activity)
    {
        return activity.findViewById(R.id.recycler);
    }

    @Test
    public void launcherShowsTitledGridOfSquareThumbnails()
    {
        AppCompatActivity gallery = launch();
        assertTrue(gallery instanceof Gallery127814);
        assertTrue(gallery.getSupportActionBar().isShowing());
        assertEquals(gallery.getString(R.string.Gallery127814_activity_title), gallery.getSupportActionBar().getTitle());
        // The first screen has no parent to go up to, so Up must stay off.
        assertFalse((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        RecyclerView recycler = recycler(gallery);
        GridLayoutManager grid = (GridLayoutManager)recycler.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        // All four photos are laid out at once, one per span in a single row.
        assertEquals(4, recycler.getChildCount());
        Rect offsets = new Rect();
        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            View entry = recycler.getChildAt(i);
            ImageView thumbnail = entry.findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getWidth());
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            // Child i shows photo i, so the adapter keeps array order.
            assertShowsColour(PHOTO_COLOURS[i], thumbnail);
            recycler.getDecoratedBoundsWithMargins(entry, offsets);
            // The 2 px gap between an item and its decorated bounds is GridSpacingDecoration's
            // half spacing on that side.
            assertEquals(2, entry.getLeft() - offsets.left);
            assertEquals(2, entry.getTop() - offsets.top);
        }
    }

    @Test
    public void tappingPhotoOpensItWithUpBackToGallery()
    {
        AppCompatActivity gallery = launch();
        // The same gallery is reused, so each click's intent is taken from the queue in turn.
        for (int position : new int[] {1, 3})
        {
            recycler(gallery).getChildAt(position).performClick();
            // getNextStartedActivity removes the intent from the recorded queue, so the next loop
            // pass sees only its own intent.
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery127814_Content.class.getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("index_position", -1));

            AppCompatActivity content = Robolectric.buildActivity(Gallery127814_Content.class, started).setup().get();
            // The content view's first child is the ImageView that Gallery127814_Content sets
            // directly as its content.
            assertShowsColour(PHOTO_COLOURS[position], (ImageView)((ViewGroup)content.findViewById(android.R.id.content)).getChildAt(0));
            // Up is shown because the detail screen's parent-class array names a loadable class
            // other than the detail screen's own class.
            assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(content).clickMenuItem(android.R.id.home);
            // The home item only finishes the activity, which leaves the gallery below it on the
            // back stack.
            assertTrue(content.isFinishing());
        }
    }
}
