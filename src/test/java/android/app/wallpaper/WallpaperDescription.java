package android.app.wallpaper;

/**
 * The host's part: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method
 * signature, and the Android 15 framework it runs here lacks it. It only has to exist.
 */
public final class WallpaperDescription {
}
