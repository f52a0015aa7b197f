/*
 * Edits one bitmap from the shared Application.imageBitmaps list, chosen by the level of the
 * Option passed as "mIntentData". The image view shows that bitmap, and a row of tabs switches
 * among a sticker list, a filter list and three adjustment seek bars, while the crop and text tabs
 * launch other activities. Filters and seek bars only render previews into the image view and
 * never touch the list. A successful crop replaces the list entry and sourceBitmap. Done locks the
 * sticker view, snapshots layoutRoot, saves the snapshot, stores it at the same index, tells
 * LAct_ImageDrag which index changed, and finishes.
 */
package com.torsavio.videomaker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.ImageCrop.CropImageView;
import com.torsavio.videomaker.ImageCrop.ImageCropper;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.StickerView.DeleteIconEvent;
import com.torsavio.videomaker.StickerView.DrawableSticker;
import com.torsavio.videomaker.StickerView.FlipIconEvent;
import com.torsavio.videomaker.StickerView.ScaleIconEvent;
import com.torsavio.videomaker.StickerView.Sticker;
import com.torsavio.videomaker.StickerView.StickerIcon;
import com.torsavio.videomaker.StickerView.StickerView;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.RecyclerItemClickListener;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.adapter.FilterAdapter;
import com.torsavio.videomaker.adapter.StickerAdapter;
import com.torsavio.videomaker.model.LayerItem;
import com.torsavio.videomaker.model.Option;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LAct_PhotoEditing extends AppCompatActivity implements View.OnClickListener, FilterAdapter.FilterSelectListener

{

    /**
     * Asset file names listed from "strickers11", then replaced by the full paths
     * "strickers11/name" so that an adapter position indexes straight to a path that can be
     * loaded.
     */
    private String[] stickerNames;
    @BindView(R.id.layoutCrop)
    LinearLayout layoutCrop;
    @BindView(R.id.layoutFilter)
    LinearLayout layoutFilter;
    @BindView(R.id.layoutText)
    LinearLayout layoutText;
    @BindView(R.id.layoutSticker)
    LinearLayout layoutSticker;
    @BindView(R.id.layoutAdjustment)
    LinearLayout layoutAdjustment;
    @BindView(R.id.imgDone)
    AppCompatImageView imgDone;
    @BindView(R.id.imgSelectedImg)
    AppCompatImageView imgSelectedImg;

    @BindView(R.id.rootAdjustment)
    LinearLayout rootAdjustment;
    @BindView(R.id.seekBrightness)
    AppCompatSeekBar seekBrightness;
    @BindView(R.id.seekContrast)
    AppCompatSeekBar seekContrast;
    @BindView(R.id.seekSaturation)
    AppCompatSeekBar seekSaturation;
    @BindView(R.id.recycle_filters)
    RecyclerView recycle_filters;
    @BindView(R.id.imgBack)
    AppCompatImageView imgBack;
    @BindView(R.id.recycle_strickers)
    RecyclerView recycle_strickers;

    private StickerAdapter stickerAdapter;
    /**
     * Static and reassigned in every onCreate, so it always holds the sticker view of the most
     * recently created instance of this activity.
     */
    public static StickerView stickerView;
    @BindView(R.id.layoutMain)
    LinearLayout layoutMain;
    @BindView(R.id.layoutRoot)
    RelativeLayout layoutRoot;
    /**
     * Position in Application.imageBitmaps that this screen reads from and writes to, taken from
     * Option.getLevel().
     */
    private int imageIndex;
    /** The MediaStore copy handed to the cropper, deleted when its result comes back. */
    private Uri cropSourceUri;
    /**
     * Base image for the seek bar adjustments and for the filter thumbnails. It starts as the list
     * entry and is reassigned only after a successful crop.
     */
    private Bitmap sourceBitmap;

    // Apply Filter -------------------------------------------------------
    @Override
    public void onFilterSelected(GPUImageFilter filter) {
        // Filters start from the list entry, not from the preview on screen, so picking one
        // discards any adjustment or earlier filter in the preview. After a crop, the entry and
        // sourceBitmap are the same object.
        Bitmap last_bitmap = Application.imageBitmaps.get(imageIndex);

        GPUImage gpuImage = new GPUImage(LAct_PhotoEditing.this);
        gpuImage.setFilter(filter);
        gpuImage.setImage(last_bitmap);

        // The filter runs synchronously on the UI thread, and its result only goes to the image
        // view. The list is written only by Done or by a crop.
        imgSelectedImg.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }
    // Apply Filter -------------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactphoto_editing);
        // Fills every @BindView field through LAct_PhotoEditing_ViewBinding. It must run before
        // any of those fields is used below.
        ButterKnife.bind(this);


        // The extra must be an Option, and its level doubles as the list index. If the extra is
        // missing, the cast yields null and getLevel throws a NullPointerException.
        imageIndex = ((Option) getIntent().getSerializableExtra("mIntentData")).getLevel();
        sourceBitmap = Application.imageBitmaps.get(imageIndex);


        // Not among the ButterKnife bindings, so it is looked up here and stored in the static
        // field before setupStickerView configures it.
        stickerView = (StickerView) findViewById(R.id.sticker_view);

        layoutCrop.setOnClickListener(this);
        layoutFilter.setOnClickListener(this);
        layoutText.setOnClickListener(this);
        layoutSticker.setOnClickListener(this);
        layoutAdjustment.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        imgSelectedImg.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        imgSelectedImg.setImageBitmap(sourceBitmap);


        // Order matters: sourceBitmap is set above because setupFilterList's queued task renders
        // thumbnails from it, and the sticker view is configured before the sticker list can add
        // stickers to it.
        setupStickerView();
        setupStickerList();
        setupFilterList();

        seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes type 4, which applyColorAdjustment handles as an offset added to each
                // channel. Every change starts again from sourceBitmap, so only the latest
                // progress of one bar shows at a time.
                Bitmap bitmap = applyColorAdjustment(sourceBitmap, progress, 4);
                imgSelectedImg.setImageBitmap(bitmap);
                imgSelectedImg.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Passes type 3, the contrast matrix. Progress 0 gives the identity, and higher progress
        // spreads channels away from the midpoint.
        seekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                Bitmap bitmap = applyColorAdjustment(sourceBitmap, progress, 3);
                imgSelectedImg.setImageBitmap(bitmap);
                imgSelectedImg.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Passes type 2, which applyColorAdjustment handles with
                // ColorMatrix.setSaturation.
                Bitmap bitmap = applyColorAdjustment(sourceBitmap, progress, 2);
                imgSelectedImg.setImageBitmap(bitmap);
                imgSelectedImg.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Hides all three panels and deactivates all five tabs, then activates the chosen tab and
     * shows its panel. Crop and text have no panel, so everything stays hidden for them.
     * getChildAt(indexOfChild(v)) returns v itself only when v is a direct child of layoutMain;
     * otherwise the index is -1, getChildAt returns null and setActivated throws.
     */
    private void selectTab(View view) {

        recycle_strickers.setVisibility(View.GONE);
        recycle_filters.setVisibility(View.GONE);
        rootAdjustment.setVisibility(View.GONE);


        layoutMain.getChildAt(layoutMain.indexOfChild(layoutCrop)).setActivated(false);
        layoutMain.getChildAt(layoutMain.indexOfChild(layoutFilter)).setActivated(false);
        layoutMain.getChildAt(layoutMain.indexOfChild(layoutText)).setActivated(false);
        layoutMain.getChildAt(layoutMain.indexOfChild(layoutSticker)).setActivated(false);
        layoutMain.getChildAt(layoutMain.indexOfChild(layoutAdjustment)).setActivated(false);
        layoutMain.getChildAt(layoutMain.indexOfChild(view)).setActivated(true);

        // Compares by reference: findViewById returns the same view objects that ButterKnife bound
        // to the fields.
        if (view == findViewById(R.id.layoutSticker)) {
            recycle_strickers.setVisibility(View.VISIBLE);
        } else if (view == findViewById(R.id.layoutAdjustment)) {
            rootAdjustment.setVisibility(View.VISIBLE);
        } else if (view == findViewById(R.id.layoutFilter)) {
            recycle_filters.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.layoutCrop:
                selectTab(layoutCrop);
                // The crop starts from the list entry rather than the on-screen preview, so
                // unsaved filter or adjustment previews are not carried into the crop.
                Bitmap currentBitmap = Application.imageBitmaps.get(imageIndex);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // Writes the current bitmap to MediaStore to get a content Uri the cropper can
                // open, titled "temp_" plus the index. The cropped result arrives in
                // onActivityResult, which deletes this copy again.
                cropSourceUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), currentBitmap, "temp_" + imageIndex, null));
                // The cropper's result comes back to onActivityResult under
                // ImageCropper.REQUEST_CODE.
                ImageCropper.activity(cropSourceUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                break;
            case R.id.layoutFilter:
                selectTab(layoutFilter);

                break;
            case R.id.layoutText:
                selectTab(layoutText);

                // The Option with level 3 goes to LAct_Text_Edit through
                // AdUtils.showInterstitialAd; only that activity gives the level a meaning.
                Option obj = new Option();
                obj.setLevel(3);
                AdUtils.showInterstitialAd(LAct_PhotoEditing.this, LAct_Text_Edit.class, true, obj, false);

                break;
            case R.id.layoutSticker:
                selectTab(layoutSticker);

                break;
            case R.id.layoutAdjustment:
                selectTab(layoutAdjustment);

                break;
            case R.id.imgDone:
                // Locks the sticker view before the snapshot. The snapshot, not sourceBitmap,
                // becomes the new list entry, so whatever layoutRoot draws at this moment is what
                // gets kept.
                stickerView.setLocked(true);
                Bitmap bitmap = AdUtils.viewToBitmap(layoutRoot, 0, 0);

                AdUtils.saveTempImage(bitmap, imageIndex, true);

                Application.imageBitmaps.set(imageIndex, bitmap);

                // Static flags read by LAct_ImageDrag, set before finish so they are in place when
                // this activity closes.
                LAct_ImageDrag.editedImageIndex = imageIndex;
                LAct_ImageDrag.isImageEdited = true;

                finish();
                break;

            case R.id.imgSelectedImg:
                // Tapping the image turns constrained mode on again; setupStickerView already
                // enables it at start.
                stickerView.setConstrained(true);
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Leaves through the default back handling. Nothing is written to the list, so previews
        // and stickers are discarded.
        super.onBackPressed();
        return;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is read through ImageCropper. RESULT_ERROR_CODE is the branch that carries an
        // error.
        if (requestCode == ImageCropper.REQUEST_CODE) {
            // Deletes the temporary MediaStore copy for every result with this request code,
            // whether it succeeded, failed or was cancelled, before the result is read.
            if (cropSourceUri != null) {
                getContentResolver().delete(cropSourceUri, null, null);
            }
            ImageCropper.CropImageResult cropResult = ImageCropper.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri tempUri = cropResult.getUri();
                AdUtils.logWarningSecondary("SaveTempImages", "CropUri==> " + tempUri);

                // Loads the cropped image through AdUtils, saves it as the temp image for this
                // index, and replaces the list entry.
                Bitmap bitmap = AdUtils.loadScaledBitmap(tempUri.toString(), false);

                AdUtils.saveTempImage(bitmap, imageIndex, true);

                Application.imageBitmaps.set(imageIndex, bitmap);
                // Re-reads the entry so that later adjustments start from the cropped image and
                // the image view shows it.
                sourceBitmap = Application.imageBitmaps.get(imageIndex);

                imgSelectedImg.setImageBitmap(sourceBitmap);
            } else if (resultCode == ImageCropper.RESULT_ERROR_CODE) {
                Exception e = cropResult.getError();
                // If getError returns null, getLocalizedMessage throws a NullPointerException,
                // which is caught here and printed instead of crashing.
                try {
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }


    //Set Filters -------------------------------------------------------
    private void setupFilterList() {
        // A horizontal list starting at the first filter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.scrollToPosition(0);
        recycle_filters.setLayoutManager(linearLayoutManager);

        recycle_filters.setHasFixedSize(true);


        // Posts to the main looper, so the thumbnails are built after onCreate returns but still
        // on the UI thread. Each filter gets its own GPUImage and renders sourceBitmap once.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<LayerItem> filters = new ArrayList<>();
                for (GPUImageFilter filter : StoragePaths.getFilters()) {
                    LayerItem layerItem = new LayerItem();
                    // Uses the application context, not this activity.
                    GPUImage gpuImage = new GPUImage(Application.getInstance());
                    gpuImage.setFilter(filter);
                    layerItem.bitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                    layerItem.filter = filter;
                    filters.add(layerItem);
                }

                // This activity is the FilterSelectListener, so choosing a thumbnail calls
                // onFilterSelected with that item's filter.
                FilterAdapter filterAdapter = new FilterAdapter(filters, LAct_PhotoEditing.this);
                recycle_filters.setAdapter(filterAdapter);
                filterAdapter.notifyDataSetChanged();


            }
        });
    }


    // Set Stickere ---------------------------------------------------------------------------

    private void setupStickerList() {
        try {
            // If listing throws an IOException, stickerNames stays null and the whole sticker list
            // below is skipped.
            stickerNames = getAssets().list("strickers11");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (stickerNames != null) {
            List<String> stickerPaths = new ArrayList<>();
            for (String stickerName : stickerNames) {

                stickerPaths.add("strickers11" + "/" + stickerName);

            }
            stickerNames = stickerPaths.toArray(new String[stickerPaths.size()]);

            stickerAdapter = new StickerAdapter(stickerNames, this);

            recycle_strickers.setHasFixedSize(true);
            recycle_strickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycle_strickers.setAdapter(stickerAdapter);
            // Taps are detected through RecyclerItemClickListener. The position indexes the
            // rewritten stickerNames array, so the adapter and this array must stay in the same
            // order.
            recycle_strickers.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Loads the asset bitmap on each tap and wraps it in a BitmapDrawable, which
                    // is added as a new sticker.
                    Bitmap stickerBitmap = AdUtils.loadAssetBitmap(LAct_PhotoEditing.this, stickerNames[position]);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), stickerBitmap);
                    stickerView.addSticker(new DrawableSticker(bitmapDrawable), 1);

                }
            }));
        }
    }
    // Set Stickere ---------------------------------------------------------------------------


    // Setup Stickery View ------------------------------------------------------------------
    private void setupStickerView() {
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ScaleIconEvent());


        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        // Hands the three icons, each pairing a drawable with an event, to the sticker view.
        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));


        // Transparent, so the image beneath shows through.
        stickerView.setBackgroundColor(Color.TRANSPARENT);

        // Unlocked while editing; the Done click locks it before the snapshot.
        stickerView.setLocked(false);

        stickerView.setConstrained(true);


        // Every callback only logs the event name; none changes state.
        stickerView.setStickerListener(new StickerView.StickerListener() {


            @Override
            public void onStickerAdded(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                AdUtils.logWarningSecondary("stiker", "onDoubleTapped: double tap will be with two click");
            }
        });
    }
    // Setup Stickery View ------------------------------------------------------------------


    // adjustmentType: 1 = hue rotation, 2 = saturation, 3 = contrast, 4 = brightness
    private Bitmap applyColorAdjustment(Bitmap bitmap, int value, int adjustmentType) {
        // Returns a new bitmap the size of the input and leaves the input unchanged. value is raw
        // seek bar progress, scaled by 1/128 for every type. Any adjustmentType other than 1 to 4
        // leaves matrixValues empty, and a filter built from fewer than 20 values fails.
        Bitmap bmOut = null;
        Bitmap set_Bit = bitmap;


        AdUtils.logWarning("SetColorFilter", "SetColorFilter............... Ending " + set_Bit + "\t" + adjustmentType + "\t" + value);

        ColorMatrix sat = null;
        float[] matrixValues = new float[0];
        float scale = 1.0f;
        float offset;

        if (adjustmentType == 3) {
            // Scales each channel by scale around the midpoint 127.5, with offset = 127.5 * (1 -
            // scale). Value 128 gives scale = 2 and offset = -127.5, so a channel at 200 becomes
            // 272.5 and clamps to 255. Value 0 gives the identity.
            scale = 1.0f + (((float) value) / 128.0f);

            offset = (0.5f + (((float) (-0.5d)) * scale)) * 255.0f;

            matrixValues = new float[]{scale, 0.0f, 0.0f, 0.0f, offset, 0.0f, scale, 0.0f, 0.0f, offset, 0.0f, 0.0f, scale, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            sat = new ColorMatrix();
            sat.set(matrixValues);

        } else if (adjustmentType == 1) {
            // Value / 128 is used directly as an angle in radians, so 128 gives 1 radian. The
            // matrix rotates hue around the luminance weights 0.213, 0.715 and 0.072. At value 0,
            // cos is 1 and sin is 0, so the first element is 0.787 + 0.213 = 1 and the matrix is
            // the identity.
            double angle = ((float) value) / 128.0f;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float greenLumaTerm = (-0.715f * cos) + 0.715f;
            float blueLumaTerm = (-0.072f * cos) + 0.072f;
            float redLumaTerm = (-0.213f * cos) + 0.213f;
            matrixValues = new float[]{(-0.213f * sin) + (0.787f * cos) + 0.213f, (-0.715f * sin) + greenLumaTerm, (0.928f * sin) + blueLumaTerm, 0.0f, 0.0f,
                    (0.143f * sin) + redLumaTerm, (0.14f * sin) + (0.28500003f * cos) + 0.715f, (-0.283f * sin) + blueLumaTerm, 0.0f, 0.0f,
                    (-0.787f * sin) + redLumaTerm, (0.715f * sin) + greenLumaTerm, (sin * 0.072f) + (cos * 0.928f) + 0.072f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

        } else if (adjustmentType == 2) {
            sat = new ColorMatrix();
            // ColorMatrix.setSaturation takes 0 as grey and 1 as unchanged, so progress 0 gives
            // greyscale, 128 the original colours and 256 twice the saturation.
            scale = ((float) value) / 128.0f;

            sat.setSaturation(scale);
        } else if (adjustmentType == 4) {
            // Value 128 leaves colours unchanged; 0 adds -255 and 256 adds 255 to each channel.
            offset = (((float) value) / 128.0f - 1.0f) * 255.0f;
            matrixValues = new float[]{1.0f, 0.0f, 0.0f, 0.0f, offset, 0.0f, 1.0f, 0.0f, 0.0f, offset, 0.0f, 0.0f, 1.0f, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        }

        int width = set_Bit.getWidth();
        int height = set_Bit.getHeight();

        // The output uses RGB_565, which has no alpha channel and stores 5, 6 and 5 bits for red,
        // green and blue.
        bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bmOut);

        Paint paint = new Paint();

        // Type 2 builds a ColorMatrix object and the other types build a 20-value array, so each
        // branch must fill the one that this check reads.
        if (adjustmentType == 2) {
            paint.setColorFilter(new ColorMatrixColorFilter(sat));
        } else {
            AdUtils.logWarning("SetColorFilter", "fArr Length :" + matrixValues.length);

            paint.setColorFilter(new ColorMatrixColorFilter(matrixValues));
        }


        // An identity Matrix draws the source at the origin unscaled, so it exactly covers bmOut,
        // which has the same size.
        canvas.drawBitmap(set_Bit, new Matrix(), paint);
        // Requests a garbage collection after each render. Seek bars call this method on every
        // progress change.
        System.gc();
        AdUtils.logWarning("SetColorFilter", "SetColorFilter............... Ending " + adjustmentType + "\t" + value);

        return bmOut;
    }
}
