package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16 in its method
 * signatures; SDK 35 has none, so without it WallpaperManager.getInstance cannot load in tests.
 */
public final class WallpaperDescription {
}
