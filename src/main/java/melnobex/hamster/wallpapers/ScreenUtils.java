package melnobex.hamster.wallpapers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Helpers for the screen's configuration.
 */
public final class ScreenUtils {

    /** The grid mode is the screen's size class, from small to xlarge. **/
    public static int getGridMode(Context context) {
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
