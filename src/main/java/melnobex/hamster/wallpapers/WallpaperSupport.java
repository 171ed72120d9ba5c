package melnobex.hamster.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How the device lets a photo be set as wallpaper.
 */
public final class WallpaperSupport {

    /** Amazon's Fire devices ship without the system wallpaper picker. **/
    public static boolean hasWallpaperPicker() {
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Before Gingerbread the "set as" chooser is the only way on devices without the picker. **/
    public static boolean alwaysUseChooser() {
        return !hasWallpaperPicker();
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
