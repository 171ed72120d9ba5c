package melnobex.hamster.wallpapers;

/**
 * Told when a photo thumbnail is tapped.
 */
public interface PhotoClickListener {

    void openPhotoDetail(int position);
}
