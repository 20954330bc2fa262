package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.app.Activity;
import android.content.Intent;

/** How this build sets a wallpaper. */
public final class WallpaperSupport
{
    /** Whether the "set as" chooser is used on APIs older than Gingerbread too. */
    public static boolean useChooser()
    {
        return false;
    }

    /** Whether openFallback is used when no app takes the "set as" chooser. */
    public static boolean hasFallbackHandler()
    {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void openFallback(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
