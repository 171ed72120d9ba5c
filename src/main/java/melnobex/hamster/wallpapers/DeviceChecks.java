package melnobex.hamster.wallpapers;

import android.os.Build;

/**
 * Checks of what the device can do.
 */
public final class DeviceChecks {

    /** WallpaperManager came with Android 2.0; older devices can't set a wallpaper from the app. **/
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
