/*
 * Lets the user browse device images grouped by MediaStore bucket and either pick a set of them
 * or, in crop mode, send one image to a crop screen. onCreate binds the views and starts a
 * background MediaStore scan that fills the static folders list. When the scan finishes, the UI
 * thread installs FolderAdapter and a SubImageAdapter for folder 0. Tapping an image raises its
 * refCount and appends a SelectedImage holding its folder index, image index and path to the
 * static selectedImages list, which SelectedAdapter shows as a horizontal strip. Removing an entry
 * from the strip lowers the same refCount through those stored indices, so folders must keep its
 * order while selections exist. Next checks the count, then decodes every selection on a worker
 * thread into Application.imageBitmaps and temp files before moving on.
 */
package com.torsavio.videomaker.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Ucrop.SampleActivity;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.ImageData;
import com.torsavio.videomaker.model.ImageFolder;
import com.torsavio.videomaker.model.Option;
import com.torsavio.videomaker.model.SelectedImage;

import java.io.File;
import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;

public class LAct_Gallery extends AppCompatActivity {

    /**
     * Bucket list built by the scan, with images in cursor order (newest first). It is static and
     * public, so the indices stored in each SelectedImage point into whatever list is current
     * here.
     */
    public static ArrayList<ImageFolder> folders = new ArrayList<>();
    /**
     * Every pick made in this screen, in the order it was made. The same image can appear more
     * than once, and each entry adds one to that image's refCount.
     */
    static ArrayList<SelectedImage> selectedImages = new ArrayList<>();
    static SelectedAdapter selectedAdapter;
    FolderAdapter folderAdapter;
    SubImageAdapter subImageAdapter;
    private ImageView backButton;
    private TextView titleText;
    private GridView folderGrid;
    private GridView subImageGrid;
    /**
     * Index of the folder last opened from the folder grid.
     */
    int selectedFolder = 0;
    private TextView selectCountText;
    RecyclerView selectedRecycler;
    LinearLayout nextButton;
    LinearLayout bottomBar;
    /**
     * Taken from the Option extra. When true, the bottom bar is hidden and tapping an image opens
     * the crop screen instead of adding to the selection.
     */
    boolean cropMode;
    private Dialog loadingDialog;
    /**
     * Set by the folder search in the scan loop and read right after it. Before any folder exists,
     * the search does not run, so the field keeps its default false and the first image starts a
     * new folder.
     */
    boolean folderMatched;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactgallery);

        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The list is static, so it is replaced here so that picks from an earlier instance of
        // this screen do not carry over.
        selectedImages = new ArrayList<>();
        bindViews();

        loadGalleryImages();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        folderGrid = (GridView) findViewById(R.id.grid_imgfolder);
        subImageGrid = (GridView) findViewById(R.id.grid_subimage);
        selectCountText = (TextView) findViewById(R.id.tv_select_count);
        selectedRecycler = (RecyclerView) findViewById(R.id.selectimg_recyclerView);
        nextButton = (LinearLayout) findViewById(R.id.lin_next);
        bottomBar = (LinearLayout) findViewById(R.id.linBottom);

        // Reads the "mIntentData" extra as an Option. The launching screen has to supply it.
        cropMode = ((Option) getIntent().getSerializableExtra("mIntentData")).isEnabled();
        if (cropMode)
            bottomBar.setVisibility(View.GONE);


        // The strip scrolls horizontally and is bound to the static selectedImages through
        // SelectedAdapter.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two-level navigation as onBackPressed, except that at the folder level it
                // delegates to onBackPressed.
                if (folderGrid.getVisibility() == View.VISIBLE)
                    onBackPressed();
                else {
                    try {
                        titleText.setText("Gallery");
                        subImageGrid.setVisibility(View.GONE);
                        folderGrid.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
    }

    /**
     * Returns the folders list at once, while it is still empty; the worker thread fills that same
     * list later. The scan only runs when the folder grid is visible, although the loading dialog
     * is shown either way.
     */
    public ArrayList<ImageFolder> loadGalleryImages() {
        showLoadingDialog();
        if (folderGrid.getVisibility() == View.VISIBLE) {
            folders.clear();
            folders = new ArrayList<>();

            // The MediaStore query and grouping run off the UI thread. Adapters and views are
            // touched only inside runOnUiThread below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                    // Sorting by date taken, newest first, makes image 0 of each folder its newest
                    // image. It also makes folder 0 the bucket that holds the newest image
                    // overall.
                    Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, "datetaken DESC");

                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int folderColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    // Index of the matched folder. It is only read when folderMatched is true for
                    // the current row.
                    int indexOfFolder = 0;

                    while (cursor.moveToNext()) {
                        try {
                            String imagePath = cursor.getString(dataColumn);

                            // look for an already collected folder with the same bucket name
                            for (int i = 0; i < folders.size(); i++) {
                                // Matches on the bucket display name only, so two directories that
                                // share a display name are merged into one folder.
                                if (TextUtils.equals(folders.get(i).getFolderName(), cursor.getString(folderColumn))) {
                                    folderMatched = true;
                                    indexOfFolder = i;
                                    break;
                                } else {
                                    folderMatched = false;
                                }
                            }

                            // Each image starts with refCount 0 and selected false. A matched
                            // image is appended to the end of its folder, so the list stays in
                            // newest-first order.
                            if (folderMatched) {
                                ArrayList<ImageData> imageDataList = new ArrayList<>();
                                ImageData imageData = new ImageData();
                                imageData.setImagePath(imagePath);
                                imageData.setSelected(false);
                                imageData.setRefCount(0);

                                // Builds a fresh list that copies the folder's current images and
                                // adds the new one, then stores it with setImages. For example, a
                                // folder holding 3 images gets a new 4-item list.
                                imageDataList.addAll(folders.get(indexOfFolder).getImages());
                                imageDataList.add(imageData);

                                folders.get(indexOfFolder).setImages(imageDataList);
                            } else {
                                // No folder with this name exists yet, so a new folder is created
                                // holding just this image. That means every folder has at least
                                // one image, which FolderAdapter relies on when it reads image 0.
                                ArrayList<ImageData> imageDataList = new ArrayList<>();
                                ImageData imageData = new ImageData();
                                imageData.setImagePath(imagePath);
                                imageData.setSelected(false);
                                imageData.setRefCount(0);

                                imageDataList.add(imageData);

                                ImageFolder imageFolder = new ImageFolder();
                                imageFolder.setFolderName(cursor.getString(folderColumn));
                                imageFolder.setImages(imageDataList);

                                folders.add(imageFolder);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The cursor is closed before the UI update is posted. Rows that throw are
                    // logged and skipped by the catch inside the loop.
                    cursor.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The folder grid is a single column with 5-pixel spacing.
                            folderAdapter = new FolderAdapter();
                            folderGrid.setHorizontalSpacing(5);
                            folderGrid.setVerticalSpacing(5);
                            folderGrid.setNumColumns(1);
                            titleText.setText("Gallery");
                            folderGrid.setAdapter(folderAdapter);
                            loadingDialog.dismiss();

                            // Prepares folder 0's image grid ahead of time so that subImageAdapter
                            // is not null when the strip's remove handler reads it. The title then
                            // shows folder 0's name even though the folder grid stays visible.
                            if (folders.size() > 0) {
                                subImageAdapter = new SubImageAdapter(0);
                                subImageGrid.setAdapter(subImageAdapter);
                                subImageGrid.setNumColumns(2);
                                // File.getName keeps only the last path segment of the bucket
                                // name, so "Camera" stays "Camera".
                                File folder = new File(folders.get(0).getFolderName());
                                titleText.setText(folder.getName() + "");


                                Log.e("loggggg", "---1---");
                            }

                        }
                    });

                }
            }).start();
        }
        return folders;
    }

    /**
     * Builds a fresh non-cancelable dialog each time and stores it in loadingDialog, replacing the
     * previous reference. A native ad is loaded into its nativeAd frame. Any failure is logged and
     * the method returns quietly.
     */
    public void showLoadingDialog() {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.designloding_dialog_save_video);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.designnative_content_layout, null);
            FrameLayout frameLayout =
                    (FrameLayout) loadingDialog.findViewById(R.id.nativeAd);
            AdUtils.loadNativeAd(this, frameLayout, adView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog closes with this screen even while the scan runs; the later dismiss then
        // does nothing.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * There are two levels. From the folder list it opens LAct_Home and finishes this screen. From
     * an image grid it only returns to the folder list and resets the title.
     */
    @Override
    public void onBackPressed() {
        if (folderGrid.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(this, LAct_Home.class));
            finish();
        } else {
            try {
                titleText.setText("Gallery");
                subImageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts 2 to 50 picks inclusive, counting duplicates. For example, 1 pick or 51 picks shows
     * a toast, and 2 or 50 picks go on to saveTempImages.
     */
    private void onNextClicked() {
        if (selectedImages.size() < 2) {
            Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
        } else if (selectedImages.size() > 50) {
            Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
        } else {
            saveTempImages();
        }
    }

    private void saveTempImages() {
        // Clears the shared bitmap list so that only this run's images remain in it, in selection
        // order.
        Application.imageBitmaps.clear();
        // Makes sure the temp folder under the app's main folder exists before any temp image is
        // written.
        File mediaStorageDir = new File(StoragePaths.rootPath + "/" + getResources().getString(R.string.mainFolder));
        File tempFolder = new File(mediaStorageDir, getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        // The dialog is built inside a try block, so it can stay null if building it fails. The
        // worker checks for that before it dismisses.
        Dialog capturedDialog = null;

        try {
            capturedDialog = new Dialog(this);
            capturedDialog.setContentView(R.layout.designloding_dialog_save_video);
            capturedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            capturedDialog.setCancelable(false);
            capturedDialog.setCanceledOnTouchOutside(false);
            capturedDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            capturedDialog.show();

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.designnative_content_layout, null);
            FrameLayout frameLayout =
                    (FrameLayout) capturedDialog.findViewById(R.id.nativeAd);
            ((TextView) capturedDialog.findViewById(R.id.txtvlu)).setVisibility(View.GONE);
            ((TextView) capturedDialog.findViewById(R.id.wait)).setText("Processing...");
            AdUtils.loadNativeAd(this, frameLayout, adView);
        } catch (Exception e) {
            Log.w("Catch", e.getMessage());
        }

        final Dialog finalCapturedDialog = capturedDialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdUtils.logWarning("SaveTempImages", "********************START IMAGE PROCESSING********************************");
                // Loop index i is both the temp file index passed to saveTempImage and the
                // position of the bitmap in Application.imageBitmaps, so file i and bitmap i refer
                // to the same pick.
                for (int i = 0; i < selectedImages.size(); i++) {

                    // Passes false as the second argument, the same value used for saveTempImage
                    // below.
                    Bitmap tempBitmaps = AdUtils.loadScaledBitmap(selectedImages.get(i).getImagePath(), false);
                    AdUtils.saveTempImage(tempBitmaps, i, false);
                    Application.imageBitmaps.add(tempBitmaps);
                }
                AdUtils.logWarning("SaveTempImages", "********************COMPLETE IMAGE PROCESSING********************************");

                if (finalCapturedDialog != null) {
                    finalCapturedDialog.dismiss();
                }

                // Once every bitmap is ready, hands off on the UI thread to
                // AdUtils.showInterstitialAd with LAct_ImageDrag as the target and a new Option.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdUtils.showInterstitialAd(LAct_Gallery.this, LAct_ImageDrag.class, true, new Option(), false);
                    }
                });
            }
        }).start();
    }

    /**
     * Drives the horizontal strip of current picks straight from the static selectedImages list.
     * Tapping a thumbnail removes that pick.
     */
    public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.designselected_multimages, parent, false));
        }

        /**
         * The click handler captures this binding's position, so the whole strip is rebound after
         * each removal to keep the captured indices current.
         */
        @Override
        public void onBindViewHolder(SelectedViewHolder holder, final int position) {
            try {
                Glide.with(LAct_Gallery.this).load(selectedImages.get(position).getImagePath()).into(holder.thumbnail);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Finds the picked image through the folder and image indices stored
                            // in the pick, then lowers its refCount. When the count reaches 0, the
                            // grid draws it as unchecked again.
                            folders.get(selectedImages.get(position).getFolderIndex()).getImages().get(selectedImages.get(position).getImageIndex()).decreaseRefCount();
                            // Refreshes the image grid only when it is showing the folder this
                            // pick came from.
                            if (subImageAdapter.getFolderIndex() == selectedImages.get(position).getFolderIndex()) {
                                subImageAdapter.notifyDataSetChanged();
                            }
                            selectedImages.remove(position);
                            selectCountText.setText(selectedImages.size() + "");
                            // A full refresh rather than notifyItemRemoved, so every remaining
                            // thumbnail gets a listener bound to its new position.
                            SelectedAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            SelectedViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.imageview);
            }
        }
    }


    /**
     * Grid of one folder's images. The folder is fixed when the adapter is built, and each image's
     * checked state comes from its refCount.
     */
    class SubImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Index into folders that this adapter shows. The strip compares it against a pick's
         * folder index.
         */
        int folderIndex;
        /**
         * Holder of the row bound most recently. It is reassigned on every getView call.
         */
        SubImageHolder holder;

        int getFolderIndex() {
            return folderIndex;
        }

        SubImageAdapter(int folderIndex) {
            this.folderIndex = folderIndex;
            inflater = LayoutInflater.from(LAct_Gallery.this);
        }

        /**
         * The count is read from folders on each call, so it follows any change to that folder's
         * image list.
         */
        @Override
        public int getCount() {
            return folders.get(folderIndex).getImages().size();
        }

        @Override
        public Object getItem(int i) {
            return folders.get(folderIndex).getImages().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through its tag holder. It loads the image into both the plain and
         * the checked overlay views and binds a new click listener for this position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.designuser_sub_images, viewGroup, false);
                holder = new SubImageHolder();
                holder.image = (ImageView) view.findViewById(R.id.img_subPhotos);
                holder.selectImage = (ImageView) view.findViewById(R.id.img_subPhotos_select);
                holder.uncheckedLayout = (RelativeLayout) view.findViewById(R.id.rel_unchek);
                holder.checkedLayout = (RelativeLayout) view.findViewById(R.id.rel_chek);
                view.setTag(holder);
            } else {
                holder = (SubImageHolder) view.getTag();
            }
            try {
                Glide.with(LAct_Gallery.this).load(folders.get(folderIndex).getImages().get(position).getImagePath()).into(holder.image);
                Glide.with(LAct_Gallery.this).load(folders.get(folderIndex).getImages().get(position).getImagePath()).into(holder.selectImage);
                // An image with refCount 0 shows the unchecked layout. Any higher count, meaning
                // it was picked one or more times, shows the checked layout.
                if (folders.get(folderIndex).getImages().get(position).getRefCount() == 0) {
                    holder.uncheckedLayout.setVisibility(View.VISIBLE);
                    holder.checkedLayout.setVisibility(View.GONE);
                } else {
                    String refCount = folders.get(folderIndex).getImages().get(position).getRefCount() + "";
                    holder.uncheckedLayout.setVisibility(View.GONE);
                    holder.checkedLayout.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Rejects paths ending in ".gif" or ".GIF" with a toast, before crop
                            // mode or selection is checked.
                            if (folders.get(folderIndex).getImages().get(position).getImagePath().endsWith(".gif") ||
                                    folders.get(folderIndex).getImages().get(position).getImagePath().endsWith(".GIF")) {
                                Toast.makeText(LAct_Gallery.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                            } else {
                                // In crop mode the file path, not a content Uri, is passed under
                                // "imgUri", and nothing is added to the selection.
                                if (cropMode) {
                                    Intent intent = new Intent(getApplicationContext(), SampleActivity.class);
                                    intent.putExtra("imgUri", folders.get(folderIndex).getImages().get(position).getImagePath());
                                    startActivity(intent);
                                } else {
                                    // Tapping an image that is already checked picks it again: its
                                    // refCount goes up and one more SelectedImage is added.
                                    folders.get(folderIndex).getImages().get(position).increaseRefCount();
                                    // Stores the folder index and position so the strip can find
                                    // this ImageData later to lower its refCount.
                                    selectedImages.add(new SelectedImage(folderIndex, position, folders.get(folderIndex).getImages().get(position).getImagePath()));
                                    selectCountText.setText(selectedImages.size() + "");
                                    holder.uncheckedLayout.setVisibility(View.GONE);
                                    holder.checkedLayout.setVisibility(View.VISIBLE);
                                    selectedAdapter.notifyDataSetChanged();
                                    // Both adapters are refreshed so the count, the strip and the
                                    // checked overlays all agree with the new pick.
                                    subImageAdapter.notifyDataSetChanged();
                                    selectedRecycler.smoothScrollToPosition(selectedImages.size());
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }

        class SubImageHolder {
            ImageView image, selectImage;
            RelativeLayout uncheckedLayout, checkedLayout;
        }
    }

    /**
     * Single-column list of buckets, each showing its first (newest) image, its display name and
     * its image count. Tapping one opens that folder's image grid.
     */
    class FolderAdapter extends BaseAdapter {


        /**
         * Uses the application context for inflation and for Glide in this adapter, whereas the
         * other adapters use the activity.
         */
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        FolderHolder holder;

        @Override
        public int getCount() {
            return folders.size();
        }

        /**
         * Returns the position itself rather than the folder object.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {


            if (view == null) {
                view = inflater.inflate(R.layout.designgallery_folder, viewGroup, false);
                // Each newly inflated row also asks AdBannerHelper to show a banner in the grid
                // view.
                AdBannerHelper.INSTANCE.showBanner(LAct_Gallery.this, viewGroup);
                holder = new FolderHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.img_galleryfolder);
                holder.nameText = (TextView) view.findViewById(R.id.txt_foldername);
                holder.countText = (TextView) view.findViewById(R.id.txt_folder_imgCount);
                view.setTag(holder);
            } else {
                holder = (FolderHolder) view.getTag();
            }

            // Image 0 always exists, because the scan creates every folder with one image. This
            // load sits outside the try block below.
            Glide.with(getApplicationContext()).load(folders.get(position).getImages().get(0).getImagePath()).into(holder.thumbnail);
            try {
                // The last path segment of the bucket name becomes both the row label and, through
                // the captured final, the title shown after the tap.
                final File folder = new File(folders.get(position).getFolderName());
                holder.nameText.setText(folder.getName());
                holder.countText.setText(folders.get(position).getImages().size() + "");

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Swaps the sub-image adapter and title and shows that folder's
                            // images in place of the folder list.
                            selectedFolder = position;
                            subImageAdapter = new SubImageAdapter(position);
                            subImageGrid.setAdapter(subImageAdapter);
                            subImageGrid.setNumColumns(2);
                            titleText.setText(folder.getName());
                            folderGrid.setVisibility(View.GONE);
                            subImageGrid.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }


        /**
         * Views of one folder row, kept as the row's tag for reuse.
         */
        class FolderHolder {
            ImageView thumbnail;
            TextView nameText, countText;
        }
    }

}
