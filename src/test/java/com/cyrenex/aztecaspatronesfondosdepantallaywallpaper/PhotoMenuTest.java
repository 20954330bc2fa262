/*
 * Drives the gallery's long-press photo menu under Robolectric and checks what reaches the
 * outside. It looks at permission requests, files written under the public Pictures folder,
 * intents started, the system wallpaper, toasts and what the app's provider serves. Each test
 * launches the app through GalleryTest.launch and long-presses a grid child. It then picks an item
 * of the resulting AlertDialog and idles the main looper so posted work runs. AsyncTasks are made
 * synchronous before each test, and photo colours and assets come from GalleryTest's helpers.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import static com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.GalleryTest.PHOTO_COLOURS;
import static com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.GalleryTest.asset;
import static com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.GalleryTest.assertShowsColour;
import static com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.GalleryTest.launch;
import static com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.GalleryTest.recycler;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The long-press menu of a photo: set as wallpaper and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest
{
    /**
     * The only permission these tests grant or expect the app to request.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadThumbnailsInPlace()
    {
        // Decodes thumbnails synchronously, so the grid children hold bitmaps before a long press.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Long-presses the photo at position and returns the context menu it shows. */
    private static AlertDialog longPress(AppCompatActivity gallery, int position)
    {
        // performLongClick returns true only when a long-click listener consumed the press, so
        // this also checks that the menu is wired to each child.
        assertTrue(recycler(gallery).getChildAt(position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs anything posted to the main thread, so the menu dialog exists when the
        // latest one is fetched.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses "set as wallpaper" in the long-press menu of the photo at position. */
    private static void setAsWallpaper(AppCompatActivity gallery, int position)
    {
        // Item 0 is the wallpaper entry, whose title the menu test checks.
        shadowOf(longPress(gallery, position)).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(String name)
    {
        // With an empty name this yields the app's folder itself, which the failure test replaces
        // with a plain file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Aztecas patrones fondos de pan/" + name);
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatPhoto()
    {
        AlertDialog menu = longPress(launch(), 2);
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        MenuItem wallpaper = (MenuItem)menu.getListView().getAdapter().getItem(0);
        MenuItem share = (MenuItem)menu.getListView().getAdapter().getItem(1);
        // Exactly two entries, with the wallpaper entry first.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        // Both items have item id 2 and differ only by group id, so the group is what tells the
        // two entries apart.
        assertEquals(2, share.getItemId());
    }

    @Test
    public void withoutPermissionItIsAskedForThenTheWallpaperIsSaved() throws IOException
    {
        AppCompatActivity gallery = launch();
        setAsWallpaper(gallery, 1);
        // Without the grant, choosing the wallpaper asks for storage alone, with request code 2.
        assertArrayEquals(new String[] {STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        ShadowActivity.PermissionsRequest directRequest = shadowOf(gallery).getLastRequestedPermission();
        // Once the rationale flag is set, the app shows an explanatory dialog instead of asking
        // again, so the recorded request stays the earlier one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        setAsWallpaper(gallery, 1);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog();
        assertSame(directRequest, shadowOf(gallery).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the rationale issues a fresh request, again with code 2.
        assertNotSame(directRequest, shadowOf(gallery).getLastRequestedPermission());
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric only records permission requests, so the test supplies both the grant and
        // the callback. The grant makes the app's own permission check agree with the result.
        gallery.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The saved copy is the shipped asset byte for byte, not a re-encoded bitmap.
        assertArrayEquals(asset(1), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
    }

    @Test
    public void withPermissionEachPhotoIsSavedAndHandedToSetAsChooser() throws IOException
    {
        shadowOf(app).grantPermissions(STORAGE);
        AppCompatActivity gallery = launch();
        int[] positions = {0, 2};
        // A second save in the same folder gets a numbered name instead of overwriting the first:
        // wallpaper.jpg, then wallpaper1.jpg.
        String[] files = {"wallpaper.jpg", "wallpaper1.jpg"};
        for (int i = 0; i < positions.length; i++)
        {
            setAsWallpaper(gallery, positions[i]);
            assertArrayEquals(asset(positions[i]), Files.readAllBytes(picture(files[i]).toPath()));

            // With the permission already held, no request is made and the chooser is started
            // right after saving.
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("image/*", setAs.getType());
            // The copy is offered as a MediaStore images URI inside a chooser for
            // ACTION_ATTACH_DATA, the system's "set as" action.
            assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        }
    }

    @Test
    public void aCopyThatCannotBeWrittenIsNotOfferedAndFailureIsShown() throws IOException
    {
        shadowOf(app).grantPermissions(STORAGE);
        File folder = picture("");
        folder.getParentFile().mkdirs();
        // A plain file now sits where the app's folder must be created, so writing the copy fails.
        assertTrue(folder.createNewFile());
        AppCompatActivity gallery = launch();
        setAsWallpaper(gallery, 0);

        // A failed save starts no chooser and shows the failure toast instead.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForSetAsTheWallpaperIsSetFromTheAsset()
    {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, startActivity fails when no activity resolves the intent, so
        // the "set as" chooser cannot be shown.
        shadowOf(app).checkActivities(true);
        AppCompatActivity gallery = launch();
        setAsWallpaper(gallery, 3);

        // The system wallpaper is decoded from the asset of position 3, checked by its centre
        // colour.
        assertShowsColour(PHOTO_COLOURS[3], shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast appears before the system reports the change.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two ACTION_WALLPAPER_CHANGED broadcasts still give one success toast, so the app answers
        // only the first.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPhotosAreServedByTheAppsProvider() throws IOException
    {
        AppCompatActivity gallery = launch();
        for (int position : new int[] {0, 3})
        {
            // Item 1 is the share entry.
            shadowOf(longPress(gallery, position)).clickOnItem(1);
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI resolves through the app's provider, which answers image/jpeg and
            // serves the asset's exact bytes.
            assertEquals("image/jpeg", app.getContentResolver().getType(stream));
            try (InputStream in = app.getContentResolver().openInputStream(stream))
            {
                assertArrayEquals(asset(position), in.readAllBytes());
            }
        }
    }
}
