/*
 * Shows a fixed set of images bundled as app assets in a RecyclerView grid whose cell size is
 * worked out from the display width. Tapping a cell opens a detail activity for that position.
 * Long-pressing a cell offers set-as-wallpaper and share; the menu item id carries the adapter
 * position. Setting a wallpaper may first ask for the storage write permission and resume in
 * onRequestPermissionsResult. It then copies the asset to a uniquely named file under the public
 * Pictures folder, finds or adds that file in MediaStore, and launches a "set as" chooser. If no
 * app can take it, the code falls back to the wallpaper picker or to WallpaperManager.
 */
package melnobex.hamster.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery70931 extends AndromoActivity implements PhotoClickListener {

    /**
     * Computed once when the class loads and shared with the nested view holder, which uses it to
     * decide whether to add the wallpaper menu item.
     */
    private static boolean wallpaperEnabled = !DeviceChecks.isWallpaperDisabled();

    /**
     * Always true here, so the share menu item and its handling in onContextItemSelected stay
     * active.
     */
    private static boolean shareEnabled = true;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static, so one helper is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static final AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /** The adapter for images. **/
    GalleryAdapter adapter;

    /** Request code used when asking for the storage permission. **/
    int permissionRequestCode;

    /** Tracks the menu clicked item index within the list **/
    private int selectedPosition;

    /** Grid view mode. **/
    int gridMode = -1;

    private int pendingIndex = -1;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset if that call
     * fails. The receiver shows its toast only while this is true, so a wallpaper set through the
     * chooser produces no toast here.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Kept in a final field so the exact object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Side of each square thumbnail in pixels; it stays 0 until onCreate finds the recycler view.
     */
    private int thumbnailSize = 0;

    /**
     * Number of grid columns derived from the display width in onCreate.
     */
    private int columnCount = 0;

    /**
     * Fixed to GRID_LAYOUT here, so onCreate takes the grid branch and adds spacing between items.
     */
    private int layoutType = GRID_LAYOUT;

    private static final int LINEAR_LAYOUT = 0;

    private static final int GRID_LAYOUT = 1;

    /**
     * Our custom wallpaper broadcast receiver. Will get notified when the
     * wallpaper gets changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * Runs for every ACTION_WALLPAPER_CHANGED broadcast while the activity is registered. It
         * clears the flag after one toast, so a burst of changes shows at most one message per
         * pending set.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // show toast if wallpaper change was successfully finished
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery70931_activity_title);
    }

    /**
     * Fixed type label reported for analytics, independent of the resource-based title.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override protected boolean isDetailActivity() {return false;}

    /**
     * Delegates to the shared helper, passing the "material" key as it stands.
     */
    @Override protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register the wallpaper change receiver
        final IntentFilter filter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the views are built, so that the unregisterReceiver call in onDestroy
        // always has a matching registration.
        registerReceiver(wallpaperChangeReceiver, filter);

        // -1 marks the mode as not yet computed, so ScreenUtils is consulted only on the first
        // creation of this instance.
        if (gridMode == -1)
            gridMode = ScreenUtils.getGridMode(this);

        setToolbarTitle(R.string.Gallery70931_activity_title);

        recyclerView = findViewById(R.id.recycler);
        // If the layout has no recycler view, the grid, adapter and spacing are all skipped and
        // adapter stays null.
        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The starting size is one third of the shorter display side. For example, on a
            // 1080x1920 portrait screen the result is min(360, 640) = 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = display.getWidth() / thumbnailSize;
            // This rounds the column count up when the width doesn't divide evenly. The size is
            // then recomputed as width / columns so the cells fill the row. In landscape 1920x1080
            // the start size is 360: 1920/360 = 5 by integer division, but 5.33 as a double, so
            // the count becomes 6 and the final size is 1920/6 = 320.
            if (columnCount < (display.getWidth() / (double) thumbnailSize))
                columnCount++;

            // calc size
            this.thumbnailSize = display.getWidth() / columnCount;

            // The list comes from a fixed resource array and never changes, so the RecyclerView's
            // own size need not be recomputed on adapter changes.
            recyclerView.setHasFixedSize(true);

            // The default case falls back to a linear list, as LINEAR_LAYOUT does.
            switch (layoutType) {
                case LINEAR_LAYOUT:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID_LAYOUT:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // This activity is passed as the click listener, so thumbnail taps reach
            // openPhotoDetail. The final thumbnailSize fixes each cell's square size.
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            if (layoutType == GRID_LAYOUT) {
                // Spacing is added only in grid mode; ItemSpacingDecoration decides how the value
                // 4 is applied.
                float itemOffset = 4;
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, itemOffset));
            }
            recyclerView.setAdapter(adapter);
        }

        // The same ad container is filled again by onDelayedAdLoad.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {super.onPause();}

    @Override protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Retries the content ad into the same container when the base class signals a delayed
        // load.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Unregistering a receiver that was
        // never registered would throw IllegalArgumentException; that can't happen here because
        // onCreate always registers it.
        super.onDestroy();
        // unregister broadcast receiver
        unregisterReceiver(wallpaperChangeReceiver);
    }

    protected void setContentView() {setContentView(R.layout.photo_index_main);}

    /**
     * Option menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles context menu item selection.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // The item id holds the adapter position set in onCreateContextMenu, and the group id says
        // which action was picked. -1 is RecyclerView.NO_POSITION, returned when the holder wasn't
        // bound at long-press time.
        final int itemIndex = item.getItemId();

        // do nothing if no valid image was chosen
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Group Menu.FIRST means wallpaper and Menu.FIRST + 2 means share. Menu.FIRST + 1 is never
        // added by the view holder and just consumes the click.
        switch (item.getGroupId()) {
            case Menu.FIRST:
                if (wallpaperEnabled) {
                    // Both values go into fields because the permission answer arrives later in
                    // onRequestPermissionsResult, which needs the request code to match and the
                    // position to act on.
                    permissionRequestCode = Menu.FIRST + 1;
                    selectedPosition = itemIndex;
                    boolean hasPermission =
                            ContextCompat.checkSelfPermission(Gallery70931.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED;

                    // There are three outcomes: explain first and then ask, ask directly, or, when
                    // the permission is already held, set the wallpaper at once.
                    if (!hasPermission) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery70931.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationaleText =
                                    getString(R.string.file_save_permission_request);
                            // The same listener serves both buttons. Only the positive button
                            // starts the request; cancel just closes the dialog and nothing
                            // further happens.
                            DialogInterface.OnClickListener okListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(
                                                            Gallery70931.this, new String[]{
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            }, permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };
                            AlertDialog.Builder builder = new AlertDialog.Builder(Gallery70931.this)
                                    .setMessage(rationaleText)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener);
                            builder.create().show();
                        } else {
                            ActivityCompat.requestPermissions(
                                    Gallery70931.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                        }
                    }
                    else {
                        // Permission should already exist, go straight to setting the wallpaper.
                        setAsWallpaper(selectedPosition);
                    }
                }
                // Returns true even when wallpapers are disabled, so the selection is consumed
                // either way.
                return true;
            case Menu.FIRST + 1:
                return true;
            case Menu.FIRST + 2:
                if (Gallery70931.shareEnabled) {
                    // Sharing sends ACTION_SEND of type image/jpeg. Its stream is a content URI
                    // made of the provider authority followed by the asset path, and it is wrapped
                    // in a chooser. An empty asset name leaves the intent null, so nothing starts.
                    Intent shareIntent = null;
                    if (Gallery70931.shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoFile = getPhotoPath(itemIndex);
                        if (photoFile != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://melnobex.hamster.wallpapers.provider.FileAssetProvider/" + photoFile));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else
                            shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                // Returns true whether or not a share activity was launched.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode, which is set to Menu.FIRST + 1 before requesting.
            case Menu.FIRST + 1:
                // The result array may be empty if the request was interrupted; only an explicit
                // grant of the first permission proceeds. A denial ends silently with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, go straight to setting wallpaper.
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * The detail class is loaded by name. If it can't be found, the tap is ignored without
     * feedback. The receiving activity reads the position under the "index_position" key, and
     * CLEAR_TOP reuses any copy of it already in the back stack.
     */
    @Override
    public final void openPhotoDetail(final int position) {
        try {
            Class detailClass = Class.forName("melnobex.hamster.wallpapers.Gallery70931_Content");
            final Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.start(Gallery70931.this, intent);
        } catch (ClassNotFoundException cnfe) {}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Entry point for the wallpaper action, reached either directly or after the permission grant.
     * It returns early when wallpapers are disabled or the asset name is empty.
     */
    private void setAsWallpaper(final int photoPositionIndex) {
        // cancel if not enabled
        if (!wallpaperEnabled) {
            return;
        }

        // use the "set as" chooser on newer Android versions or when it is required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.alwaysUseChooser()) {
            if (wallpaperEnabled) {
                String photoFile = getPhotoPath(photoPositionIndex);
                if (photoFile == "")
                    return;
                // wallpaperEnabled is true at this point, so the copy is saved under the base name
                // "wallpaper" with the original extension. A null result means the copy failed and
                // ends with a failure toast.
                Uri photoUri = saveImageForWallpaper(photoPositionIndex, wallpaperEnabled);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                File imageFile = new File(photoUri.getPath());
                String imageFilePath = imageFile.getAbsolutePath();
                ContentResolver cr = this.getContentResolver();
                // An existing MediaStore row for this path is reused by its _ID, for example id 42
                // gives EXTERNAL_CONTENT_URI/42. Otherwise a new row is inserted, if the file
                // exists. If neither works, uri stays null and nothing is launched.
                Cursor cursor = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{imageFilePath}, null);

                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imageFilePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Closed on both the found and not-found paths once the id has been read.
                if (cursor != null)
                    cursor.close();

                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type is the system "set as" action. The
                    // grant flags let the chosen app open the MediaStore URI, and NEW_TASK starts
                    // the chooser in its own task.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // When no app handles "set as", the wallpaper picker is tried next. Failing
                    // that, the asset stream is handed directly to WallpaperManager.
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // fall back when no app can handle the "set as" intent
                        if (WallpaperSupport.hasWallpaperPicker())
                            WallpaperSupport.openWallpaperPicker(this);
                        else {
                            // Any NullPointerException raised in this last fallback is caught
                            // here, so the method returns without a toast.
                            try {
                                if (photoFile == "")
                                    return;
                                // The pending flag is raised before setStream so the change
                                // broadcast finds it true. An IOException lowers it again and
                                // shows the failure toast.
                                try {
                                    // set the wallpaper flag to set it again later
                                    wallpaperSetPending = true;
                                    // try to open the photo as stream
                                    try (InputStream is = this.getResources().getAssets().open(photoFile)) {
                                        // change system wallpaper
                                        WallpaperManager.getInstance(this)
                                                .setStream(is);
                                    }

                                    getActivityTitleForAnalytics();

                                } catch (IOException e) {
                                    // the wallpaper wasn't set, so we don't need to
                                    // wait
                                    wallpaperSetPending = false;
                                    // show toast in case of an error
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        } else {
            // figure out the resource path to that specific image
            String photoFile = getPhotoPath(photoPositionIndex);
            // This branch runs only below API 9 when no chooser is required; it sets the wallpaper
            // directly from the asset stream.
            if (photoFile == "")
                return;
            // The same pending-flag handling as the fallback above, so the receiver's success
            // toast follows a successful setStream.
            try {
                // set the wallpaper flag to set it again later
                wallpaperSetPending = true;
                // try to open the photo as stream
                try (InputStream is = this.getResources().getAssets().open(photoFile)) {
                    // change system wallpaper
                    WallpaperManager.getInstance(this)
                            .setStream(is);
                }

                getActivityTitleForAnalytics();

            } catch (IOException e) {
                // the wallpaper wasn't set, so we don't need to
                // wait
                wallpaperSetPending = false;
                // show toast in case of an error
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps an adapter position to an asset path using the photo_files array. Positions come from
     * the adapter, which counts photo_index_files, so both arrays must list the same images in the
     * same order. A position past the end throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(final int photoPositionIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery70931_photo_files);
        // An empty entry yields "", which every caller treats as "nothing to do".
        String photoFile = photoFiles[photoPositionIndex];
        // figure out the resource path to that specific image
        if (photoFile != "")
            return "Gallery70931/gallery_518549_182190_70931/" + photoFile;
        return "";
    }

    // Saves an image for use as a wallpaper.
    private Uri saveImageForWallpaper(final int photoPositionIndex, final boolean shareSourceFile) {
        File masterFile = null;
        String photoFile = getPhotoPath(photoPositionIndex);
        if (photoFile != "") {
            // The asset path is parsed as a relative URI only so that its last segment can be
            // taken as the file name.
            Uri imageUri = Uri.parse(photoFile);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // The extension includes the dot, for example "a.png" gives ".png". The name must
                // contain a dot, because substring(-1) would throw.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // When the flag is true, the base name becomes "wallpaper" and the original
                // extension is kept; otherwise the asset's own name is kept.
                if (shareSourceFile) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File wallpaperFolder;
                // On API 8 (FROYO) and newer, the public Pictures directory comes from the
                // platform. Older builds build the same location from the storage root. The folder
                // is created on first use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hamster Wallpapers");
                } else {
                    wallpaperFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator + "Hamster Wallpapers");
                }
                if (!wallpaperFolder.exists()) {
                    wallpaperFolder.mkdirs();
                }
                String parentFolder = wallpaperFolder.getAbsolutePath();
                if (parentFolder != null)
                    parentFolder = uniqueFilePath(parentFolder, fileName, extension);
                if (parentFolder != null) {
                    Uri savedImageUri = Uri.parse(parentFolder);
                    if (savedImageUri != null) {
                        masterFile = new File(savedImageUri.getPath());
                    }
                    if (masterFile != null) {
                        try {
                            // openFd works only on assets stored uncompressed. For a compressed
                            // asset it throws FileNotFoundException, an IOException, so the method
                            // returns null.
                            copyAssetToFile(this.getResources().getAssets().openFd(photoFile), masterFile);
                            // Asks the media scanner to index the new file so gallery apps can see
                            // it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri));
                            return savedImageUri;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // the copy failed, so there is no file to offer
                            return null;
                        }
                    }
                    // Reached only when no File could be built from the URI, so the URI is
                    // returned without a copy.
                    return savedImageUri;
                }
            }
        }
        return null;
    }

    private static String uniqueFilePath(String parentFolder, String fileName, String extension) {
        File masterFileSource;
        int salt = 0;
        String masterName = fileName + extension;
        masterFileSource = new File(parentFolder, masterName);
        while(masterFileSource.exists()) {
            salt++;
            masterName = fileName + salt + extension;
            masterFileSource = new File(parentFolder, masterName);
        }
        return "file://" + parentFolder + File.separator + masterName;
    }

    /**
     * Streams the asset to the file in 8 KB chunks until read returns -1. Both streams are closed
     * in finally. Errors are printed and rethrown, so saveImageForWallpaper returns null.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e ) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e ) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Binds the thumbnail list read from photo_index_files. Each holder gets the same square size
     * and click listener. Images are fetched through ImageCache using the asset path as the key.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        /**
         * The inflater for child views.
         */
        private final LayoutInflater inflater;

        /**
         * The image cache to load images.
         */
        private ImageCache imageCache = null;

        /**
         * The resources.
         */
        Resources resources;

        /**
         * The array of images for this index.
         */
        int photoArrayRes = R.array.Gallery70931_photo_index_files;

        /**
         * Read once in the constructor; its length is the fixed item count.
         */
        String[] photoFiles;

        /**
         * Side in pixels applied to every thumbnail view by each new holder.
         */
        private int thumbnailSize;

        private PhotoClickListener clickListener;

        /**
         * Static class to hold a view holder for each cell in the data set.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Null when the entry layout has no thumbnail view, in which case binding skips the
             * image.
             */
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            /**
             * Every cell gets the click listener, while the long-press menu is attached only when
             * wallpaper or sharing is enabled.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of thumbnailSize by thumbnailSize pixels.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Can be RecyclerView.NO_POSITION (-1) during a layout change; it is passed on
                    // as is.
                    final int position =  getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // get the position of the selected image
                final int position =  getAdapterPosition();

                // set the menu title
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // add wallpaper menu item if supported
                if (wallpaperEnabled)
                    menu.add(Menu.FIRST, position,
                            Menu.NONE, R.string.photo_context_menu_wallpaper);
                // add share menu item if supported
                if (shareEnabled)
                    menu.add(Menu.FIRST + 2, position,
                            Menu.NONE, R.string.photo_context_menu_share);
            }
        }

        /**
         * Creates a new thumbnail adapter for the activity.
         */
        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            // Obtained through getInstance, so all adapters built from the same context ask the
            // same accessor for their cache.
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            // The array is read once, so the list stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayRes);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder above, so the cast always matches.
            PhotoViewHolder myHolder = (PhotoViewHolder) holder;
            if (myHolder != null) {
                if (myHolder.thumbnail != null) {
                    // Built with the same folder prefix as getPhotoPath, but from the index array.
                    String fileName = "Gallery70931/gallery_518549_182190_70931/" + photoFiles[position];
                    ImageLoadTask loadTask = new ImageLoadTask(myHolder.thumbnail, fileName);
                    // The view is tagged with the requested path before the lookup. On a cache hit
                    // the drawable is shown at once and the tag cleared; on a miss the tag stays
                    // alongside the load task given this view.
                    myHolder.thumbnail.setTag(fileName);
                    BitmapDrawable bmp = imageCache.loadDrawable(fileName, loadTask);
                    if (bmp != null) {
                        myHolder.thumbnail.setImageDrawable(bmp);
                        myHolder.thumbnail.setTag(null);
                    }
                }
            }
        }
    }
}
