package android.app.wallpaper;

/**
 * Host fix, tests only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, so
 * WallpaperManager does not load on SDK 35 without an empty class of this name.
 */
public final class WallpaperDescription
{
}
