package melnobex.hamster.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The in-memory cache of thumbnails, keyed by asset path.
 */
public final class ImageCache {

    private static ImageCache instance;

    /** Holds up to an eighth of the app's memory, counted in kilobytes. **/
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount() / 1024;
                }
            };

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /** Returns the cached image, or starts the task that loads it and returns null. **/
    public BitmapDrawable loadDrawable(String fileName, ImageLoadTask loadTask) {
        BitmapDrawable drawable = cache.get(fileName);
        if (drawable == null)
            loadTask.execute();
        return drawable;
    }

    void put(String fileName, BitmapDrawable drawable) {
        cache.put(fileName, drawable);
    }
}
