/*
 * Screen where the user types a line of text, styles it and turns it into an image sticker for one
 * of four editor screens. onCreate sets the layout, ads and window flags, then initViews finds
 * every view, loads the color arrays, shows the font panel and wires the tab clicks, the opacity
 * seek bar and the font, color and background grids. Each grid click restyles editText directly.
 * When Done is tapped, onClick captures screenshotLayout into the static textBitmap. It then adds
 * that bitmap to the static stickerView of the editor chosen by the level of the Option extra
 * "mIntentData", and finishes.
 */
package com.torsavio.videomaker.Activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.StickerView.DrawableSticker;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.adapter.FontAdapter;
import com.torsavio.videomaker.adapter.TextBgAdapter;
import com.torsavio.videomaker.adapter.TextColorAdapter;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class LAct_Text_Edit extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the most recent capture; it is replaced on each Done that passes the empty-text check.
     */
    public static Bitmap textBitmap;
    /**
     * Filled by loadColorArrays from R.array.textcolorarray and indexed by grid position in the
     * text color click listener.
     */
    public static int[] textColors;
    /**
     * Filled from R.array.textcolorbgarray; setupTextBgGrid skips its grid if this is still null.
     */
    public static int[] textBgColors;
    private ImageView bgIcon;
    private ImageView opacityIcon;
    private TextView fontLabel;
    private TextView colorLabel;
    private TextView shadowLabel;
    private TextView bgLabel;
    private TextView opacityLabel;
    private EditText editText;
    private LinearLayout screenshotLayout;
    private LinearLayout fontGridLayout;
    private LinearLayout textColorGridLayout;
    private LinearLayout textBgGridLayout;
    private LinearLayout opacityGridLayout;
    private LinearLayout shadowGridLayout;
    private GridView fontGrid;
    private GridView textColorGrid;
    private GridView textBgGrid;
    private SeekBar opacitySeekBar;
    /**
     * Starts false and flips on each Shadow tab click, so odd-numbered clicks add the shadow and
     * even-numbered ones remove it.
     */
    boolean shadowEnabled;
    /**
     * Asset paths already prefixed with "fonts/", in the same order as the font grid items.
     */
    String[] fontNames;
    private ImageView backButton;
    private CardView doneButton;
    private LinearLayout fontTab;
    private LinearLayout colorTab;
    private LinearLayout shadowTab;
    private LinearLayout bgTab;
    private LinearLayout opacityTab;
    private ImageView fontIcon;
    private ImageView colorIcon;
    private ImageView shadowIcon;
    /**
     * Last seek bar progress; 255 is also written to the bar as its starting position in
     * initViews.
     */
    int opacity = 255;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        // The layout must be set before the banner helper and initViews look up views in it.
        setContentView(R.layout.lacttext_edit);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // Inflated with no parent so AdUtils can place it inside the nativeAd frame itself.
        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.designnative_content_layout, null);
        AdUtils.loadNativeAd(this, (FrameLayout) findViewById(R.id.nativeAd), nativeAdView);
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.img_txt_edit_Back);
        this.doneButton = (CardView) findViewById(R.id.crd_txt_done);
        this.fontTab = (LinearLayout) findViewById(R.id.lin_ET_Font);
        this.fontIcon = (ImageView) findViewById(R.id.img_ET_font);
        this.fontLabel = (TextView) findViewById(R.id.txt_ET_font);
        this.colorTab = (LinearLayout) findViewById(R.id.lin_ET_Color);
        this.colorIcon = (ImageView) findViewById(R.id.img_ET_Color);
        this.colorLabel = (TextView) findViewById(R.id.txt_ET_Color);
        this.shadowTab = (LinearLayout) findViewById(R.id.lin_ET_Shadow);
        this.shadowIcon = (ImageView) findViewById(R.id.img_ET_Shadow);
        this.shadowLabel = (TextView) findViewById(R.id.txt_ET_Shadow);
        this.bgTab = (LinearLayout) findViewById(R.id.lin_ET_Bg);
        this.bgIcon = (ImageView) findViewById(R.id.img_ET_Bg);
        this.bgLabel = (TextView) findViewById(R.id.txt_ET_Bg);
        this.opacityTab = (LinearLayout) findViewById(R.id.lin_ET_Opacity);
        this.opacityIcon = (ImageView) findViewById(R.id.img_ET_Opacity);
        this.opacityLabel = (TextView) findViewById(R.id.txt_ET_Opacity);
        this.editText = (EditText) findViewById(R.id.edt_filter_text);
        this.screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshort);
        this.opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        // The listener is attached after this call, so this initial progress does not change
        // editText's alpha.
        this.opacitySeekBar.setProgress(this.opacity);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha is progress over the bar's max; with a max of 255, progress 128 gives
                // about 0.502.
                LAct_Text_Edit.this.editText.setAlpha(((float) progress) / ((float) seekBar.getMax()));
                LAct_Text_Edit.this.opacity = progress;
            }
        });
        this.fontGridLayout = (LinearLayout) findViewById(R.id.lin_ET_GridFont);
        this.textColorGridLayout = (LinearLayout) findViewById(R.id.lin_ET_GridTextColor);
        this.textBgGridLayout = (LinearLayout) findViewById(R.id.lin_ET_GridTextBg);
        this.opacityGridLayout = (LinearLayout) findViewById(R.id.lin_ET_GridTextOpacity);
        this.shadowGridLayout = (LinearLayout) findViewById(R.id.lin_ET_GridTextShodow);
        this.fontGrid = (GridView) findViewById(R.id.gridFont);
        this.textColorGrid = (GridView) findViewById(R.id.gridTextColor);
        this.textBgGrid = (GridView) findViewById(R.id.gridTextBg);
        // Must run before setupTextColorGrid and setupTextBgGrid, which build their adapters only
        // when these arrays are non-null.
        loadColorArrays();
        // Starts with the font tab styled the way highlightTab marks a selected tab, and its panel
        // shown.
        this.fontIcon.setColorFilter(getResources().getColor(R.color.transparent));
        this.fontLabel.setTextColor(getResources().getColor(R.color.black));
        showGridLayout(this.fontGridLayout);
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.fontTab.setOnClickListener(this);
        this.colorTab.setOnClickListener(this);
        this.shadowTab.setOnClickListener(this);
        this.bgTab.setOnClickListener(this);
        this.opacityTab.setOnClickListener(this);
        loadFonts();
        setupTextColorGrid();
        setupTextBgGrid();
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, before the case is chosen.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.crd_txt_done:
                // The keyboard is hidden here too; a throwaway View stands in when nothing has
                // focus, and its window token is passed to the hide call.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    currentFocus = new View(this);
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // With no text the activity stays open and no bitmap is made.
                if (this.editText.getText().toString().length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hides the cursor before the capture so it is not drawn into the bitmap.
                this.editText.setCursorVisible(false);
                // Render the text into a bitmap and hand it as a sticker to the calling editor
                textBitmap = captureView(this.screenshotLayout);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), textBitmap);
                // The level picks which editor receives the sticker; for any value other than 0 to
                // 3 the bitmap is still made, but no sticker is added before finish.
                int level = ((Option) getIntent().getSerializableExtra("mIntentData")).getLevel();
                if (level == 0) {
                    LAct_EditSingleImage.stickerView.addSticker(new DrawableSticker(bitmapDrawable), 1);
                } else if (level == 1) {
                    LAct_ditImage.stickerView.addSticker(new DrawableSticker(bitmapDrawable), 1);
                } else if (level == 2) {
                    LAct_VideoEdit.stickerView.addSticker(new DrawableSticker(bitmapDrawable), 1);
                } else if (level == 3) {
                    LAct_PhotoEditing.stickerView.addSticker(new DrawableSticker(bitmapDrawable), 1);
                }
                finish();
                return;
            case R.id.img_txt_edit_Back:
                onBackPressed();
                return;
            // Each tab case first highlights its own icon and label, then shows its panel.
            case R.id.lin_ET_Bg:
                highlightTab(this.bgIcon, this.bgLabel);
                showGridLayout(this.textBgGridLayout);
                return;
            case R.id.lin_ET_Color:
                highlightTab(this.colorIcon, this.colorLabel);
                showGridLayout(this.textColorGridLayout);
                return;
            case R.id.lin_ET_Font:
                highlightTab(this.fontIcon, this.fontLabel);
                showGridLayout(this.fontGridLayout);
                return;
            // shadowGridLayout is not one of the panels showGridLayout hides, so the opacity and
            // shadow cases set its visibility explicitly.
            case R.id.lin_ET_Opacity:
                highlightTab(this.opacityIcon, this.opacityLabel);
                showGridLayout(this.opacityGridLayout);
                this.shadowGridLayout.setVisibility(View.VISIBLE);
                return;
            // The shadow tab reuses the opacity panel with shadowGridLayout hidden, and also
            // toggles the shadow.
            case R.id.lin_ET_Shadow:
                highlightTab(this.shadowIcon, this.shadowLabel);
                showGridLayout(this.opacityGridLayout);
                this.shadowGridLayout.setVisibility(View.GONE);
                // Toggles the text shadow on and off
                if (this.shadowEnabled) {
                    // A zero radius removes the shadow layer, so the white color here is never
                    // drawn.
                    this.editText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                    this.shadowEnabled = false;
                    return;
                }
                // Radius 3, one pixel left and one pixel down, in black.
                this.editText.setShadowLayer(3.0f, -1.0f, 1.0f, getResources().getColor(R.color.black));
                this.shadowEnabled = true;
                return;
            default:
                return;
        }
    }

    /**
     * Resets all five tabs to edit_txt_clr first, so the chosen tab's colors set afterwards are
     * not overwritten.
     */
    private void highlightTab(ImageView imageView, TextView textView) {
        this.fontIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        this.fontLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        this.colorIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        this.colorLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        this.shadowIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        this.shadowLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        this.bgIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        this.bgLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        this.opacityIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        this.opacityLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        imageView.setColorFilter(getResources().getColor(R.color.transparent));
        textView.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Hides the four switchable panels and then shows the one passed, so only one is visible at a
     * time.
     */
    private void showGridLayout(LinearLayout linearLayout) {
        this.fontGridLayout.setVisibility(View.GONE);
        this.textColorGridLayout.setVisibility(View.GONE);
        this.textBgGridLayout.setVisibility(View.GONE);
        this.opacityGridLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no view has focus, unlike the Done path, which substitutes a new View.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Draws the view as it is currently laid out into a new ARGB_8888 bitmap of the same size, so
     * it must run after layout. A 1080 by 300 view gives 1080 × 300 × 4 = 1,296,000 bytes. A zero
     * width or height makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void loadFonts() {
        try {
            // AssetManager.list returns bare names, so each gets the folder prefix that
            // Typeface.createFromAsset needs, for example "a.ttf" becomes "fonts/a.ttf".
            this.fontNames = getAssets().list("fonts");
            if (this.fontNames != null) {
                for (int i = 0; i < this.fontNames.length; i++) {
                    this.fontNames[i] = "fonts/" + this.fontNames[i];
                }
                this.fontGrid.setAdapter(new FontAdapter(this.fontNames, this));
                this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Builds a new Typeface from the asset on every click, using the clicked
                        // position as the index into fontNames.
                        LAct_Text_Edit.this.editText.setTypeface(Typeface.createFromAsset(LAct_Text_Edit.this.getAssets(), LAct_Text_Edit.this.fontNames[position]));
                    }
                });
            }
        } catch (IOException e) {
            // On failure the font grid is left without an adapter or listener.
            e.printStackTrace();
        }
    }

    private void loadColorArrays() {
        // Any entry that is not a color resolves to 0, the default passed to getColor.
        TypedArray textColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[textColorArray.length()];
        for (int i = 0; i < textColorArray.length(); i++) {
            textColors[i] = textColorArray.getColor(i, 0);
        }
        // Each TypedArray is recycled once its values are copied into the int array.
        textColorArray.recycle();
        TypedArray textBgColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        textBgColors = new int[textBgColorArray.length()];
        for (int i = 0; i < textBgColorArray.length(); i++) {
            textBgColors[i] = textBgColorArray.getColor(i, 0);
        }
        textBgColorArray.recycle();
    }

    private void setupTextBgGrid() {
        if (textBgColors != null) {
            this.textBgGrid.setAdapter(new TextBgAdapter(textBgColors, this));
            this.textBgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Changes only the background of editText, not the text color.
                    LAct_Text_Edit.this.editText.setBackgroundColor(LAct_Text_Edit.textBgColors[position]);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default behaviour, so Back closes the screen without adding a sticker.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets both the text and hint colors, so the hint also takes the chosen color while the field
     * is empty.
     */
    private void setupTextColorGrid() {
        if (textColors != null) {
            this.textColorGrid.setAdapter(new TextColorAdapter(textColors, this));
            this.textColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    LAct_Text_Edit.this.editText.setTextColor(LAct_Text_Edit.textColors[position]);
                    LAct_Text_Edit.this.editText.setHintTextColor(LAct_Text_Edit.textColors[position]);
                }
            });
        }
    }
}
