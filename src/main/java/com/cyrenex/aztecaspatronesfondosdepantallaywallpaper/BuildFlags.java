package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

/** Build switches of this app. */
public final class BuildFlags
{
    public static boolean isWallpaperDisabled()
    {
        return false;
    }
}
