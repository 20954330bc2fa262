/*
 * Shows the app's wallpaper photos as a grid of thumbnails read from assets, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or share it.
 * PhotoAdapter loads thumbnails through ThumbnailCache, and its view holders pass taps and menu
 * choices back to this activity by adapter position. Setting a wallpaper first checks the storage
 * write permission and parks the position in pendingItemPosition until the permission result
 * arrives. It then either copies the asset into the public pictures folder and offers it to an
 * ATTACH_DATA chooser, or streams it straight to WallpaperManager. The wallpaperPending flag links
 * the direct-set paths to WallpaperSetReceiver, which is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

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

/**
 * Implements ItemClickListener so that PhotoAdapter's view holders can hand a tapped position back
 * to onItemClick without holding a reference to the activity type.
 */
public class Gallery127814 extends AndromoActivity implements ItemClickListener
{
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 just before the permission is requested; onRequestPermissionsResult only acts on
     * request code 2.
     */
    int permissionRequestCode;
    PhotoAdapter adapter;

    /**
     * Remembers which photo was long-pressed while the permission request is in flight, because
     * the grant arrives later in a separate callback.
     */
    private int pendingItemPosition;
    /**
     * Static, so it is evaluated once when the class loads. It gates the context menu entry, the
     * holders' menu listener and both wallpaper methods.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means "not read yet". Each new activity instance starts at -1, so onCreate always loads
     * the value from AppSettings.
     */
    int configValue = -1;
    private int lastIndex = -1;
    /**
     * True only between starting a direct WallpaperManager.setStream call and either its failure
     * or the next ACTION_WALLPAPER_CHANGED broadcast. This keeps the success toast tied to a
     * change this activity started.
     */
    private boolean wallpaperPending = false;
    
    /**
     * One receiver per activity instance. The same object must be passed to both registerReceiver
     * and unregisterReceiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    /**
     * Copies an image asset into the public pictures directory and asks the media scanner to scan it
     *
     * @param index position of the photo to process
     * @param wallpaper whether the image should be prepared for setting as a wallpaper
     * @return file URI of the copied image, or null on failure
     */
    private Uri prepareWallpaperFile(int index, boolean wallpaper)
    {
        // 1. Copy the file from the assets to the public pictures directory
        String assetFile = getAssetPath(index);
        File outputFile = null;
        // getAssetPath yields an empty string when the photo list has no file for this position,
        // and then the method returns null.
        if (assetFile != "")
        {
            Uri wallpaperUri = Uri.parse(assetFile);
            if (wallpaperUri != null)
            {
                String baseFileName = wallpaperUri.getLastPathSegment();
                // The extension keeps its leading dot. For example,
                // "Gallery127814/gallery_0/pattern.png" gives the segment "pattern.png" and the
                // extension ".png".
                String extension = baseFileName.substring(baseFileName.lastIndexOf("."));
                // Wallpaper copies are renamed to "wallpaper" plus the original extension, so
                // "pattern.png" becomes wallpaper.png, or wallpaper1.png and so on once
                // uniqueFileName finds that name taken. Plain images keep their asset name.
                if (wallpaper)
                {
                    // Fix up the output file name for wallpaper files
                    if (baseFileName != null && !"".equals(baseFileName))
                    {
                        extension = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                    else
                    {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    // Fix up the output file name for standard image files
                    if (baseFileName == null || "".equals(baseFileName))
                    {
                        baseFileName = "image";
                        extension = ".jpg";
                    }
                }

                File path;

                // From FROYO on, the standard public pictures directory is used. Older builds
                // assemble the same Pictures path under the external storage root by hand, so both
                // branches end in the same app subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Aztecas patrones fondos de pan");
                }
                else
                {
                    path = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator + "Aztecas patrones fondos de pan");
                }

                // mkdirs also creates missing parents. If the folder still cannot be created, the
                // later FileOutputStream throws an IOException, which is caught below and makes
                // the method return null.
                if (!path.exists()) path.mkdirs();

                String outputFilePathStr = path.getAbsolutePath();
                if (outputFilePathStr != null)
                {
                    outputFilePathStr = uniqueFileName(outputFilePathStr, baseFileName, extension);
                }

                Uri outputFileUri = null;
                if (outputFilePathStr != null)
                {
                    outputFileUri = Uri.parse(outputFilePathStr);
                    if (outputFileUri != null) outputFile = new File(outputFileUri.getPath());
                }

                if (outputFile != null)
                {
                    try
                    {
                        // AssetManager.openFd only succeeds for assets stored uncompressed in the
                        // APK. A compressed asset throws an IOException here, which leads to a
                        // null return.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetFile);
                        copyAsset(afd, outputFile);

                        // Broadcast an update to the system's media scanner
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputFileUri);
                        sendBroadcast(intent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Callers treat null as failure and show the "failed to set wallpaper"
                        // toast.
                        outputFileUri = null;
                    }
                }
                return outputFileUri;
            }
        }

        return null;
    }

    /**
     * Turns a file path into a MediaStore content URI, which is the form the ATTACH_DATA receivers
     * are given. It looks for an image row whose DATA column equals the absolute path and returns
     * that row's URI. If there is no such row and the file exists, it inserts a row holding only
     * the path. It returns null when the file is missing, or when the insert itself yields null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        // 1. Check if an entry for the file already exists in the media DB
        String filePath = file.getAbsolutePath();

        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] contentPathProjection = { MediaStore.Images.Media._ID };
        // The path is bound as a selection argument rather than pasted into the clause, so quotes
        // or other special characters in the path need no escaping.
        String selectionClause = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { filePath };
        Cursor cursor = contentResolver.query(baseUri, contentPathProjection, selectionClause, selectionArgs, null);

        // 2. If found, return its URI
        if (cursor != null && cursor.moveToFirst())
        {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idColumn);
            cursor.close();
            // For example, a matching row with _ID 42 yields EXTERNAL_CONTENT_URI with "/42"
            // appended.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            if (cursor != null) cursor.close();
            // 3. If not found, add a new entry to the media DB, and return a URI to it
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }

    private static String uniqueFileName(String targetDir, String baseFileName, String extension)
    {
        int count = 0;
        String fileName = baseFileName + extension;
        File targetFile = new File(targetDir, fileName);

        while (targetFile.exists())
        {
            count++;
            fileName = baseFileName + count + extension;
            targetFile = new File(targetDir, fileName);
        }
        return "file://" + targetDir + File.separator + fileName;
    }


    /**
     * Copies an asset to a file
     * @param afd asset input file descriptor
     * @param dst target file
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in  = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Copies in 8 KB chunks. read may fill less than the whole buffer, so only the first
            // len bytes of each chunk are written.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // The exception is logged and then rethrown, so prepareWallpaperFile still sees the
            // failure and returns null.
            throw e;
        }
        finally
        {
            try
            {
                if (in != null) {in.close();}
                // Closing the buffered output stream flushes its last buffered bytes. The file on
                // disk is complete only after this close.
                if (out != null) {out.close();}
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }




    /**
     * Maps a grid position to the full-size asset "Gallery127814/gallery_0/<name>" using the photo
     * files array. The adapter builds thumbnails from the separate index files array, so both
     * arrays are read with the same position. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery127814_photo_files);
        if (photoFiles[position] != "")
        {
            return "Gallery127814/gallery_0/" + photoFiles[position];
        }
        else
        {
            return "";
        }
    }




    /**
     * Sends the photo through setAsWallpaper's "Set as" chooser on Gingerbread and later, or
     * whenever WallpaperSupport.useChooser() is true. Otherwise it streams the asset straight into
     * WallpaperManager. Nothing happens when wallpapers are disabled.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser())
            {
                setAsWallpaper(position);
            }
            else
            {
                String assetFile = getAssetPath(position);
                if (assetFile != "")
                {
                    try
                    {
                        // The flag is raised before setStream so that WallpaperSetReceiver, which
                        // reacts only while the flag is true, reports the change this call causes.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(assetFile);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        }
                        finally
                        {
                            // Closed in finally so that the asset stream is released even when
                            // setStream throws.
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
    
                        // The receiver shows the success message once the wallpaper has changed
                    }
                    catch (IOException e)
                    {
                        // Lowering the flag on failure stops a later, unrelated wallpaper change
                        // from producing a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Copies the asset to a "wallpaper" file in the pictures folder, gets a MediaStore URI for it,
     * and offers it to the apps that handle ATTACH_DATA through a chooser. If no activity can take
     * the chooser, it uses WallpaperSupport's fallback when one exists. Otherwise it sets the
     * wallpaper directly from the asset stream, just as setWallpaper's older-platform branch does.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            String assetFile = getAssetPath(position);
            if (assetFile != "")
            {
                // wallpaperEnabled is necessarily true inside this branch, so the copy is always
                // named as a wallpaper file.
                Uri imageUri = prepareWallpaperFile(position, wallpaperEnabled);
                if (imageUri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File wallpaperFile = new File(imageUri.getPath());
                Uri wallpaperUri = findOrInsertMediaUri(this, wallpaperFile);

                if (wallpaperUri != null)
                {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the content URI
                    // without holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    // NEW_TASK starts the chosen app in its own task rather than on top of this
                    // activity's stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        if (WallpaperSupport.hasFallbackHandler())
                        {
                            WallpaperSupport.openFallback(this);
                        }
                        else
                        {
                            try
                            {
                                if (assetFile != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream wallpaperStream = getResources().getAssets().open(assetFile);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        }
                                        finally
                                        {
                                            wallpaperStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                            
                                        // The receiver shows the success message once the wallpaper has changed
                                    }
                                    catch (IOException e2)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }



    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static ParentChecker with the key "material".
        return parentChecker.isReachable(this, "material");
    }


    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activity class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static nested adapter, so it holds no reference to the activity. It receives the context,
     * the thumbnail edge length and the click listener through its constructor. It extends the raw
     * RecyclerView.Adapter, which is why onBindViewHolder has to cast the holder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ThumbnailCache imageLoader = null;
        
        private final LayoutInflater inflater;
        /**
         * Thumbnail names come from the index files array, not from the photo files array that
         * getAssetPath reads.
         */
        int fileListResId = R.array.Gallery127814_photo_index_files;
        Resources resources;
        String[] fileNames;

        private int thumbnailSize;
        private ItemClickListener clickListener;
        
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            // Photo View Holder
            private ItemClickListener clickListener;
            ImageView thumbnail = null;
            
            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener)
            {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // The long-press menu listener is attached only when at least one of its two
                // entries would be added.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                // Find the thumbnail image view
                thumbnail = itemView.findViewById(R.id.thumbnail);
        
                if(thumbnail != null)
                {
                    // Give the thumbnail a square size
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }

            }

            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    int position = getAdapterPosition();
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // being updated; that value is passed on unchanged.
                    clickListener.onItemClick(position);
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The adapter position becomes the menu item id and the action becomes the group
                // id (1 for wallpaper, 3 for share). onContextItemSelected decodes the selection
                // from these two values.
                int position = getAdapterPosition();
                        
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        // Photo Adapter
        public PhotoAdapter(Context context, int size, ItemClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the item count stays fixed for the adapter's lifetime.
            fileNames = resources.getStringArray(fileListResId);

            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if(photoHolder != null && photoHolder.thumbnail != null)
            {
                String assetName = "Gallery127814/gallery_0/" + fileNames[position];

                // 2. Retrieve the thumbnail, either from cache or using a thumbnail loader task
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoHolder.thumbnail, assetName);
                // The tag is set before the cache lookup so that a recycled view always carries
                // the name of the asset it was most recently bound to.
                photoHolder.thumbnail.setTag(assetName); // Mark the view with the asset it is waiting for
                BitmapDrawable cachedThumbnail = imageLoader.getThumbnail(assetName, loadTask);

                if (cachedThumbnail != null)
                {
                    // 3. The thumbnail is already in the cache, so update the imageView's thumbnail
                    photoHolder.thumbnail.setImageDrawable(cachedThumbnail);
                    // On a cache hit the image is already shown, so the waiting mark is cleared.
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The same title string is used for the toolbar in onCreate and for analytics.
        return getString(R.string.Gallery127814_activity_title);
    }


    
    
    
    
    /**
     * Looks up the detail activity class by name and passes the tapped position as
     * "index_position". If the class is not found, the tap does nothing. CLEAR_TOP brings back an
     * existing detail instance in the task instead of stacking a new one.
     */
    @Override
    public final void onItemClick(int position)
    {
        // Detail view launcher
        try
        {
            Class<?> detailClass = Class.forName("com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.Gallery127814_Content");
            Intent intent = new Intent(Gallery127814.this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ContentNavigator.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
           // Ignored
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int groupId = item.getGroupId();
        // The item id holds the adapter position that onCreateContextMenu stored.
        int selectedItem = item.getItemId();

        // A holder without a valid position produced id -1, so no action is taken and the item
        // goes to the superclass.
        if (selectedItem == RecyclerView.NO_POSITION)
        {
            return super.onContextItemSelected(item);
        }
        switch (groupId)
        {
            case 1:
                if (wallpaperEnabled)
                {
                    // Set as wallpaper
                    permissionRequestCode = 2;
                    pendingItemPosition = selectedItem;

                    // Assume thisActivity is the current activity
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    
                    // Below Android 6.0, a permission declared in the manifest is granted at
                    // install time, so this check succeeds and the wallpaper is set at once.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Both dialog buttons share this listener, but only OK
                                    // requests the permission. After Cancel, the stored position
                                    // is simply never used.
                                    if (whichButton == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        ActivityCompat.requestPermissions(Gallery127814.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                            alertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            android.support.v7.app.AlertDialog alert = alertBuilder.create();
                            alert.show();
                        }
                        else
                        {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);

                            // The result arrives in onRequestPermissionsResult
                        }
                    }
                    else
                    {
                        // Permission already granted, set the wallpaper
                        setWallpaper(selectedItem);
                    }
                }
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled)
                {
                    Intent shareIntent = null;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    String assetFile = getAssetPath(selectedItem);
                    if (assetFile != "")
                    {
                        // The image is addressed through the app's own provider authority with the
                        // asset path appended, for example
                        // ".../FileAssetProvider/Gallery127814/gallery_0/<name>". The MIME type is
                        // fixed to image/jpeg whatever the asset's extension.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cyrenex.aztecaspatronesfondosdepantallaywallpaper.provider.FileAssetProvider/" + assetFile));
                        String title = getString(R.string.share_using);
                        shareIntent = Intent.createChooser(intent, title);
                    }
                    
                    // Share
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        
        // Returning true marks the menu selection as handled, so no other listener processes it.
        return true;
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Register a receiver to be notified when the wallpaper changes
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else in onCreate and unregistered in onDestroy, so the
        // receiver lives exactly as long as the activity.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        if (configValue == -1)
        {
            // Not set yet: read it from the app settings
            configValue = AppSettings.getConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery127814_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts with a third of the shorter screen side, rounds the column count up, then
            // shrinks the tiles so they fill the width exactly. For example, 1920x1080 gives
            // min(640, 360) = 360, then 1920/360 = 5, which is below 5.33, so 6 columns, and
            // 1920/6 = 320 px per tile. A 1080-wide portrait screen gives 3 columns of 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < ((double)display.getWidth()) / thumbnailSize)
            {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
  
            // layoutMode starts at 1 and is not changed here, so the grid manager is used. 0 or
            // any other value falls back to a single-column list.
            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
   
            recyclerView.setLayoutManager(layoutManager);
             
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1)
            {
                // The spacing decoration is added only in grid mode, where tiles would otherwise
                // touch each other.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
             
        }
        
        // Puts an ad into the contentAdLayout view. onDelayedAdLoad repeats the same call later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    
                    // Save the image of interest as a wallpaper, then set it
                    setWallpaper(pendingItemPosition);
                    
                }
                return;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }   

    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        return super.onOptionsItemSelected(item);
    }
    
    
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    
    
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Paired with the registration in onCreate. Without it the destroyed activity would keep
        // receiving broadcasts.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    /**
     * Non-static inner class, so it reads and clears the owning activity's wallpaperPending flag.
     * Any wallpaper change that arrives while the flag is raised counts as success, whatever
     * caused it.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                    // Received a broadcast, so the wallpaper has been set
                    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Lowering the flag limits the toast to one per direct-set attempt.
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }





    /**
     * Computed in onCreate from the display size, and 0 until then. PhotoAdapter receives it as
     * the square edge of every thumbnail.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived in onCreate together with thumbnailSize.
     */
    private int spanCount = 0;
    /**
     * Selects the layout in onCreate: 1 gives a grid with spacing, and 0 or any other value gives
     * a vertical list.
     */
    private int layoutMode = 1;
}
