package melnobex.hamster.wallpapers;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * The detail screen: shows the photo at the index the gallery passes as "index_position".
 */
public class Gallery70931_Content extends AndromoActivity {

    @Override protected boolean isDetailActivity() {return true;}

    @Override protected boolean isParentReachable() {return true;}

    protected void setContentView() {setContentView(R.layout.photo_detail);}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery70931_Content_activity_title);

        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery70931_photo_files);
        // The same folder as the gallery's getPhotoPath.
        String fileName = "Gallery70931/gallery_518549_182190_70931/" + photoFiles[position];
        ImageView photo = findViewById(R.id.photo);
        photo.setTag(fileName);
        new ImageLoadTask(photo, fileName).execute();
    }
}
