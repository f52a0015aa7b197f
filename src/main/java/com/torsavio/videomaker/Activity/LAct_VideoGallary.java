/*
 * Lists the device's videos grouped by their MediaStore bucket. It first shows a one-column grid
 * of folders, then, after a folder is tapped, a two-column grid of that folder's videos; tapping a
 * video opens LAct_VideoEdit with its path. onCreate sets up the views and calls loadVideos, which
 * shows a loading dialog, queries MediaStore on a background thread into the static folders list,
 * and then binds the adapters on the UI thread. Both adapters read folders directly by index, so
 * it must be filled before they are set on a grid. Whether the folder grid is visible decides
 * which screen is showing, and both the back button and the back key switch on it.
 */
package com.torsavio.videomaker.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.ImageData;
import com.torsavio.videomaker.model.ImageFolder;
import com.torsavio.videomaker.model.SelectedImage;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

public class LAct_VideoGallary extends AppCompatActivity
{
    private GridView folderGrid;
    FolderAdapter folderAdapter;
    private GridView subImageGrid;
    LAct_VideoGallary.SubImageAdapter subImageAdapter;
    /**
     * Position of the folder last tapped in the folder grid; each tap sets it.
     */
    int selectedFolderIndex = 0;
    /**
     * Whether the current cursor row's bucket matched an existing folder; the grouping loop in
     * loadVideos writes it for each row.
     */
    boolean found;
    /**
     * Class-wide list of folders, in the order each bucket was first met. Each folder holds at
     * least one video, because a folder is only created together with its first video.
     */
    public static ArrayList<ImageFolder> folders;
    /**
     * Videos the user has tapped, appended in tap order; the editor is opened with the last one.
     */
    static ArrayList<SelectedImage> selectedImages;
    private TextView titleText;
    private ImageView backButton;
    private Dialog loadingDialog;
    
    /**
     * Runs once when the class loads, so both static lists exist before any screen or adapter
     * reads them.
     */
    static
    {
        LAct_VideoGallary.folders = new ArrayList<ImageFolder>();
        LAct_VideoGallary.selectedImages = new ArrayList<SelectedImage>();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Starts Crashlytics reporting through Fabric before the layout is set.
        Fabric.with(this, new Crashlytics());
        this.setContentView(R.layout.lactgallery_video);
        // The banner is attached to the activity's root content view, not to either grid.
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup)this.findViewById(android.R.id.content));
        // A fresh list for each screen instance, so taps from an earlier visit do not carry over;
        // within one visit every tap is appended.
        LAct_VideoGallary.selectedImages = new ArrayList<SelectedImage>();
        // initViews must run first, because loadVideos reads folderGrid's visibility and its UI
        // callback uses the grids and the title.
        this.initViews();
        this.loadVideos();
    }
    
    private void initViews() {
        this.backButton = (ImageView)this.findViewById(R.id.iv_back);
        this.titleText = (TextView)this.findViewById(R.id.tv_title);
        this.folderGrid = (GridView)this.findViewById(R.id.grid_imgfolder);
        this.subImageGrid = (GridView)this.findViewById(R.id.grid_subimage);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Back leaves the screen from the folder list and otherwise returns from a
                // folder's videos to the list.
                if (LAct_VideoGallary.this.folderGrid.getVisibility() == View.VISIBLE) {
                    LAct_VideoGallary.this.onBackPressed();
                }
                else {
                    try {
                        LAct_VideoGallary.this.titleText.setText("Gallery");
                        LAct_VideoGallary.this.subImageGrid.setVisibility(View.GONE);
                        LAct_VideoGallary.this.folderGrid.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
     * Returns the static list at once while the background thread fills it, so a caller reading it
     * straight after the call may see it empty or only partly filled.
     */
    public ArrayList<ImageFolder> loadVideos() {
        this.showLoadingDialog();
        // Videos are reloaded only while the folder list is the screen being shown.
        if (this.folderGrid.getVisibility() == View.VISIBLE) {
            // The old list is emptied and then replaced, so folders points at a new object from
            // here on.
            LAct_VideoGallary.folders.clear();
            LAct_VideoGallary.folders = new ArrayList<ImageFolder>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Asks MediaStore for each external video's file path and bucket name, newest
                    // first by date taken. Each folder's list therefore comes out newest first,
                    // and folders appear in the order of their newest video; for example, rows
                    // A/x, B/y, A/z give folder A with [x, z] and folder B with [y].
                    final Cursor cursor = LAct_VideoGallary.this.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "bucket_display_name" }, null, null, "datetaken DESC");
                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // absent from the result.
                    final int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    final int folderColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                    int indexOfFolder = 0;
                    // Group the videos by their bucket (folder) name
                    while (cursor.moveToNext()) {
                        // An exception on one row is printed and that row is skipped; the loop
                        // goes on with the next row.
                        try {
                            final String videoPath = cursor.getString(dataColumn);
                            // The scan sets found to false after each folder it passes without a
                            // match, and breaks with found true and indexOfFolder pointing at the
                            // first folder that matches.
                            for (int j = 0; j < LAct_VideoGallary.folders.size(); j++) {
                                if (TextUtils.equals(LAct_VideoGallary.folders.get(j).getFolderName(), cursor.getString(folderColumn))) {
                                    LAct_VideoGallary.this.found = true;
                                    indexOfFolder = j;
                                    break;
                                }
                                LAct_VideoGallary.this.found = false;
                            }
                            // found and indexOfFolder are fields and locals that carry over from the
                            // previous row, so they must be fully set by the scan above before this check.
                            if (LAct_VideoGallary.this.found) {
                                // Builds a new list from the matched folder's current videos plus
                                // this one and sets it back on the folder, so a folder with n
                                // videos ends up with a list of n+1.
                                final ArrayList<ImageData> images = new ArrayList<ImageData>();
                                final ImageData imageData = new ImageData();
                                imageData.setImagePath(videoPath);
                                imageData.setSelected(false);
                                imageData.setRefCount(0);
                                images.addAll(LAct_VideoGallary.folders.get(indexOfFolder).getImages());
                                images.add(imageData);
                                LAct_VideoGallary.folders.get(indexOfFolder).setImages(images);
                            }
                            else {
                                // First video of a bucket not seen yet: a new folder named after
                                // the bucket is appended with a one-video list.
                                final ArrayList<ImageData> images = new ArrayList<ImageData>();
                                final ImageData imageData = new ImageData();
                                imageData.setImagePath(videoPath);
                                imageData.setSelected(false);
                                imageData.setRefCount(0);
                                images.add(imageData);
                                final ImageFolder imageFolder = new ImageFolder();
                                imageFolder.setFolderName(cursor.getString(folderColumn));
                                imageFolder.setImages(images);
                                LAct_VideoGallary.folders.add(imageFolder);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Closed after the last row, before the UI is updated.
                    cursor.close();
                    // Adapters and views may only be touched on the UI thread, so binding happens
                    // there once every row has been grouped.
                    LAct_VideoGallary.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // FolderAdapter reads folders live, so its row count is the number of
                            // buckets found.
                            LAct_VideoGallary.this.folderAdapter = new FolderAdapter();
                            LAct_VideoGallary.this.folderGrid.setHorizontalSpacing(5);
                            LAct_VideoGallary.this.folderGrid.setVerticalSpacing(5);
                            LAct_VideoGallary.this.folderGrid.setNumColumns(1);
                            LAct_VideoGallary.this.titleText.setText("Gallery");
                            LAct_VideoGallary.this.folderGrid.setAdapter(LAct_VideoGallary.this.folderAdapter);
                            // Dismissed whether or not any video was found.
                            LAct_VideoGallary.this.loadingDialog.dismiss();
                            // With at least one folder, the video grid is prepared for folder 0
                            // ahead of any tap, and the title changes from "Gallery" to that
                            // folder's name. With none, the title stays "Gallery".
                            if (LAct_VideoGallary.folders.size() > 0) {
                                LAct_VideoGallary.this.subImageAdapter = new SubImageAdapter(0);
                                LAct_VideoGallary.this.subImageGrid.setAdapter(LAct_VideoGallary.this.subImageAdapter);
                                LAct_VideoGallary.this.subImageGrid.setNumColumns(2);
                                // File.getName keeps only the part after the last separator, so a
                                // plain bucket name is shown unchanged.
                                final File file = new File(LAct_VideoGallary.folders.get(0).getFolderName());
                                LAct_VideoGallary.this.titleText.setText(file.getName() + "");
                                Log.e("loggggg", "---1---");
                            }
                        }
                    });
                }
            }).start();
        }
        return LAct_VideoGallary.folders;
    }
    
    /**
     * Creates a new dialog on each call and keeps it in loadingDialog, which the loader's callback
     * and onDestroy later dismiss. Any exception while building or showing it is printed, and the
     * screen goes on without it.
     */
    public void showLoadingDialog() {
        try {
            (this.loadingDialog = new Dialog(this)).setContentView(R.layout.designloding_dialog_save_video);
            // A transparent background with width MATCH_PARENT and height WRAP_CONTENT
            // lets the layout draw its own frame across the full width.
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither the back key nor a touch outside closes it; only dismiss does.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.show();
            // A native ad is inflated and loaded into the dialog's nativeAd frame while loading
            // runs.
            AdUtils.loadNativeAd(this, (FrameLayout)this.loadingDialog.findViewById(R.id.nativeAd), (UnifiedNativeAdView)this.getLayoutInflater().inflate(R.layout.designnative_content_layout, null));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The dialog closes with this screen even while the scan runs; the later dismiss then
        // does nothing.
        this.loadingDialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * From the folder list, back opens LAct_Home and finishes this screen. From a folder's videos,
     * it returns to the folder list and restores the "Gallery" title.
     */
    @Override
    public void onBackPressed() {
        if (this.folderGrid.getVisibility() == View.VISIBLE) {
            this.startActivity(new Intent(this, LAct_Home.class));
            this.finish();
        }
        else {
            try {
                this.titleText.setText("Gallery");
                this.subImageGrid.setVisibility(View.GONE);
                this.folderGrid.setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Binds one row per folder from the static folders list, showing the first video as thumbnail,
     * the folder's name and its video count.
     */
    class FolderAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        LAct_VideoGallary.FolderAdapter.FolderHolder holder;
        
        FolderAdapter() {
            this.inflater = LayoutInflater.from(LAct_VideoGallary.this.getApplicationContext());
        }
        
        @Override
        public int getCount() {
            return LAct_VideoGallary.folders.size();
        }
        
        /**
         * Returns the position itself, boxed, rather than the folder.
         */
        @Override
        public Object getItem(final int position) {
            return position;
        }
        
        @Override
        public long getItemId(final int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, final View view, final ViewGroup viewGroup) {
            // Recycled rows keep their FolderHolder in the view tag, so findViewById runs only
            // when a row is first inflated.
            View rowView;
            if (view == null) {
                rowView = this.inflater.inflate(R.layout.designgallery_folder, viewGroup, false);
                // AdBannerHelper.showBanner is called with the grid as parent each time a new row
                // is inflated, but not for recycled rows.
                AdBannerHelper.INSTANCE.showBanner(LAct_VideoGallary.this, viewGroup);
                (this.holder = new LAct_VideoGallary.FolderAdapter.FolderHolder()).image = (ImageView)rowView.findViewById(R.id.img_galleryfolder);
                this.holder.nameText = (TextView)rowView.findViewById(R.id.txt_foldername);
                this.holder.countText = (TextView)rowView.findViewById(R.id.txt_folder_imgCount);
                rowView.setTag(this.holder);
            }
            else {
                rowView = view;
                this.holder = (LAct_VideoGallary.FolderAdapter.FolderHolder)view.getTag();
            }
            // Index 0 is always present, since each folder is created with one video.
            Glide.with(
                    LAct_VideoGallary.this.getApplicationContext())
                    .load(
                            LAct_VideoGallary.folders.get(position).getImages().get(0).getImagePath())
                    .into(this.holder.image);
            try {
                final File folderFile = new File(LAct_VideoGallary.folders.get(position).getFolderName());
                this.holder.nameText.setText(folderFile.getName());
                this.holder.countText.setText(LAct_VideoGallary.folders.get(position).getImages().size()+"");
                // The listener is replaced on each bind, so it always uses the position this row
                // now shows.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            // Tapping a folder builds a new video adapter for it, titles the
                            // screen with its name and swaps the two grids, so back now returns to
                            // the folder list.
                            LAct_VideoGallary.this.selectedFolderIndex = position;
                            LAct_VideoGallary.this.subImageAdapter = new SubImageAdapter(position);
                            LAct_VideoGallary.this.subImageGrid.setAdapter(LAct_VideoGallary.this.subImageAdapter);
                            LAct_VideoGallary.this.subImageGrid.setNumColumns(2);
                            LAct_VideoGallary.this.titleText.setText(folderFile.getName());
                            LAct_VideoGallary.this.folderGrid.setVisibility(View.GONE);
                            LAct_VideoGallary.this.subImageGrid.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return rowView;
        }
        
        /**
         * Row views looked up once and reused through the row's tag.
         */
        class FolderHolder
        {
            ImageView image;
            TextView countText;
            TextView nameText;
        }
    }
    
    /**
     * Binds one tile per video of the folder at folderIndex, reading the static folders list on
     * each call, so the index must still be valid in that list.
     */
    class SubImageAdapter extends BaseAdapter
    {
        SubImageHolder holder;
        private LayoutInflater inflater;
        int folderIndex;
        
        SubImageAdapter(final int folderIndex) {
            this.folderIndex = folderIndex;
            this.inflater = LayoutInflater.from(LAct_VideoGallary.this);
        }
        
        @Override
        public int getCount() {
            // Size is read on each call, so the count follows the folder's current list.
            return LAct_VideoGallary.folders.get(this.folderIndex).getImages().size();
        }
        
        @Override
        public Object getItem(final int position) {
            return LAct_VideoGallary.folders.get(this.folderIndex).getImages().get(position);
        }
        
        @Override
        public long getItemId(final int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, final View view, final ViewGroup viewGroup) {
            View rowView;
            // As in FolderAdapter, a new row is inflated only when no recycled view is given;
            // otherwise its holder comes from the tag.
            if (view == null) {
                rowView = this.inflater.inflate(R.layout.designuser_sub_images, viewGroup, false);
                this.holder = new SubImageHolder();
                this.holder.imageView = (ImageView)rowView.findViewById(R.id.img_subPhotos);
                this.holder.selectView = (ImageView)rowView.findViewById(R.id.img_subPhotos_select);
                this.holder.unchekLayout = (RelativeLayout)rowView.findViewById(R.id.rel_unchek);
                this.holder.chekLayout = (RelativeLayout)rowView.findViewById(R.id.rel_chek);
                rowView.setTag(this.holder);
            }
            else {
                rowView = view;
                this.holder = (SubImageHolder)view.getTag();
            }
            try {
                // The same video path is loaded into both the plain and the selected image view,
                // so the tile shows the same frame in either state.
                Glide.with(LAct_VideoGallary.this).load(LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getImagePath()).into(this.holder.imageView);
                Glide.with(LAct_VideoGallary.this).load(LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getImagePath()).into(this.holder.selectView);
                // A refCount of 0 shows the unchecked layout, and any other count shows the
                // checked one; videos are created here with 0.
                if (LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getRefCount() == 0) {
                    this.holder.unchekLayout.setVisibility(View.VISIBLE);
                    this.holder.chekLayout.setVisibility(View.GONE);
                }
                else {
                    new StringBuilder().append("").append(LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getRefCount());
                    this.holder.unchekLayout.setVisibility(View.GONE);
                    this.holder.chekLayout.setVisibility(View.VISIBLE);
                }
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            // A path that ends in ".gif" or ".GIF" shows a toast, and the editor
                            // is not opened.
                            if (LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getImagePath().endsWith(".gif") || LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getImagePath().endsWith(".GIF")) {
                                Toast.makeText(LAct_VideoGallary.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // The list is not cleared before adding, so the last entry is the
                                // video just tapped, and that video's path is what goes to the editor.
                                LAct_VideoGallary.selectedImages.add(new SelectedImage(folderIndex, position, LAct_VideoGallary.folders.get(SubImageAdapter.this.folderIndex).getImages().get(position).getImagePath()));
                            
                                // getAbsolutePath resolves a relative stored path against the
                                // current directory and leaves an absolute one as it is; the
                                // editor receives it under the key "videoPath".
                                final File file = new File(LAct_VideoGallary.selectedImages.get(LAct_VideoGallary.selectedImages.size() - 1).getImagePath());
                                Intent intent = new Intent(LAct_VideoGallary.this.getApplicationContext(), LAct_VideoEdit.class);
                                intent.putExtra("videoPath", file.getAbsolutePath());
                                LAct_VideoGallary.this.startActivity(intent);
                               
                            }
                          }
                        catch (Exception ex) {
                                ex.printStackTrace();
                        }
                    }
        });
            }
                catch (Exception ex) {
                ex.printStackTrace();
            }
            return rowView;
    }
        
        /**
         * Holds the tile's two image views and its checked and unchecked overlays.
         */
        class SubImageHolder
        {
            RelativeLayout chekLayout;
            RelativeLayout unchekLayout;
            ImageView imageView;
            ImageView selectView;
            
        }
}
}
