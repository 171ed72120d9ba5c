package android.app.wallpaper;

/**
 * Test helper: Robolectric's WallpaperManager shadow names this class of Android 16 in one of its
 * methods, so it can't be loaded on the SDK 35 that the tests run without a class of this name.
 */
public final class WallpaperDescription {
}
