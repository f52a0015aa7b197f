/*
 * Shows one chosen photo under an animated theme overlay with looping music, lets the user add a
 * frame, stickers and text, and renders the result to an MP4. onCreate clears the temp folder,
 * binds views, fills the frame and sticker lists, starts the first theme slideshow and copies the
 * bundled track to a temp file. onResume then rebuilds the theme list, whose positions index the
 * same ordered folder list that loadThemeSlideshow reads. The slideshow, the static musicPlayer
 * and the playing flag hold the playback state, and the play/pause handler, onPause and theme
 * loading keep them in step. Export captures the photo container to an 800x800 JPEG and runs an
 * ffmpeg-style command that overlays the theme's numbered PNG frames on it with the chosen or
 * bundled audio.
 */
package com.torsavio.videomaker.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.StickerView.DeleteIconEvent;
import com.torsavio.videomaker.StickerView.DrawableSticker;
import com.torsavio.videomaker.StickerView.FlipIconEvent;
import com.torsavio.videomaker.StickerView.ScaleIconEvent;
import com.torsavio.videomaker.StickerView.Sticker;
import com.torsavio.videomaker.StickerView.StickerIcon;
import com.torsavio.videomaker.StickerView.StickerView;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.BitmapHelper;
import com.torsavio.videomaker.Until.RecyclerItemClickListener;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.adapter.FrameAdapter;
import com.torsavio.videomaker.adapter.StickerAdapter;
import com.torsavio.videomaker.adapter.ThemeAdapter;
import com.torsavio.videomaker.image.ImageLoader;
import com.torsavio.videomaker.model.Option;
import com.torsavio.videomaker.model.SelectableItem;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One onClick dispatch handles every tab and button that bindViews registers with this listener.
 */
public class LAct_EditSingleImage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the reference outlives this instance; each onCreate replaces it through
     * bindViews, and the capture and export paths lock and unlock it.
     */
    public static StickerView stickerView;
    private ImageView addMusicIcon;
    private TextView addMusicText;
    private FrameAdapter frameAdapter;
    /**
     * Asset paths under frames/, already prefixed by loadFrameAssets so they can be opened
     * directly; frame list positions index this array, with position 0 treated as no frame.
     */
    private String[] frameAssets;
    private RecyclerView frameRecycler;
    private ArrayList<SelectableItem> frameItems;
    private RelativeLayout exportButton, playPauseLayout;
    private ImageView frameImage, previewImage, selectedImage, backButton, playPauseIcon, moreEffectButton;
    private FrameLayout bitmapContainer;
    private LinearLayout styleClick, addMusicClick, frameRecycleClick, editViewClick;
    private ImageView frameRecycleIcon, editViewIcon, styleIcon;
    private TextView frameRecycleText, editViewText, styleText;
    private LinearLayout styleThemeItem, frameItem, editItem, addTextClick, addStickersClick, timeRecycleLayout;
    private RecyclerView styleRecycler, durationRecycler, stickersRecycler;
    private ImageView addTextIcon, addStickersIcon;
    private TextView addTextLabel, addStickersLabel;
    /**
     * Absolute path of the photo taken from the launch Intent's data.
     */
    private String sourcePath;
    /**
     * Export progress dialog, built once by setupSaveDialog in onCreate; exportVideo shows it, so
     * it must exist before any export starts.
     */
    private Dialog saveDialog;
    private ThemeAdapter themeAdapter;
    private StickerAdapter stickerAdapter;
    /**
     * Sticker asset paths, prefixed with the strickers11 folder by setupStickerList; sticker list
     * positions index this array.
     */
    private String[] stickerAssets;

    /**
     * Starts this screen with the photo's Uri as Intent data; bindViews later reads
     * getData().getPath() as a file path, so the Uri's path must name a file on disk.
     */
    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, LAct_EditSingleImage.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String mainFolderPath;
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised before the layout and anything else that could fail.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactedit_single_image);
        setupSaveDialog();
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        // Full-screen flags are applied after setContentView and the banner, on the same window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any temp folder left from an earlier session is removed, including captured JPEGs and a
        // chosen Video_music.mp3, so prepareMusic falls back to the bundled track until that file
        // exists again.
        mainFolderPath = StoragePaths.rootPath + File.separator + getString(R.string.mainFolder);
        File tempFolder = new File(mainFolderPath, getString(R.string.temp_folder));
        if (tempFolder.exists()) {
            deleteRecursive(tempFolder);
        }
        // bindViews must run before the next calls: the sticker list, theme loading and play icon
        // handling all use the views it looks up.
        bindViews();
        setupStickerList();
        loadThemeSlideshow();
        // Copies the bundled track to temp.mp3, which exportVideo uses as audio whenever
        // Video_music.mp3 is absent.
        copyAudioToTemp();
    }

    /**
     * Depth-first delete: children go before their directory, and the first child that fails stops
     * the walk and returns false, leaving the rest on disk. A plain file or an empty directory is
     * deleted directly; a path that does not exist returns false from File.delete. If listing
     * returns null, the children are skipped and only the directory itself is tried.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Theme animation currently driving previewImage; loadThemeSlideshow stops it before creating
     * the next one, and play/pause, onPause and the theme loader start or stop it.
     */
    public ImageLoader.SlideShow slideshow;

    /**
     * Position in the ordered theme list (custom folders first, then built-in ones). The theme
     * adapter's callback sets it, and a refresh in loadThemeList resets it to 0.
     */
    private int themeIndex = 0;

    /**
     * Rebuilds the preview for themeIndex: orders the theme folders, derives the folder and file
     * names of its frames, restarts the slideshow on previewImage with 20 passed to
     * createSlideShow, then recreates and starts the music. Setting playing to true and hiding the
     * play icon at the end leaves the UI in the playing state whatever it was before.
     */
    public void loadThemeSlideshow() {
        playing = true;
        // Music is paused here because prepareMusic below releases this player and builds a new
        // one.
        pauseMusic();
        // The current frame overlay is resized to 800x800 before the theme changes.
        fitImageView(frameImage);
        String mainFolderName = getString(R.string.mainFolder);
        String themeFolderName = getString(R.string.theme_folder);
        File rootDir = new File(StoragePaths.rootPath + "/" + mainFolderName);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File themeRoot = new File(rootDir, themeFolderName);
        if (!themeRoot.exists()) {
            themeRoot.mkdirs();
        }
        if (themeRoot.exists()) {
            File[] mainThemeFile = themeRoot.listFiles();
            // Only a non-empty theme root is loaded; otherwise themeDir, themeName and the running
            // slideshow are left as they were, but the music is still recreated and started below.
            if (mainThemeFile.length > 0) {
                List<String> list = new ArrayList<>(Arrays.asList(StoragePaths.themeNames));
                // NAME_COMPARATOR sorts case-sensitively by file name, and both groups below keep
                // that order. loadThemeList builds its list in exactly the same way, which keeps
                // adapter positions and themeIndex pointing at the same folder.
                Arrays.sort(mainThemeFile, org.apache.commons.io.comparator.NameFileComparator.NAME_COMPARATOR);
                ArrayList<String> mainThemeSorting = new ArrayList<>();
                ArrayList<String> subTheme = new ArrayList<>();
                for (File item : mainThemeFile) {
                    // Example: with folders A, B and Zed, where only B is in
                    // StoragePaths.themeNames, the final order is A, Zed, B, so index 2 selects B.
                    if (list.contains(item.getName())) {
                        mainThemeSorting.add(item.getAbsolutePath());
                    } else {
                        subTheme.add(item.getAbsolutePath());
                    }
                }
                Log.e("SortingTheme", "*******************************************************");
                // themes outside the built-in name list come first
                ArrayList<String> themeAPathFinal = new ArrayList<>();
                themeAPathFinal.addAll(subTheme);
                themeAPathFinal.addAll(mainThemeSorting);
                // themeIndex must be below the folder count, or get throws
                // IndexOutOfBoundsException.
                String tempThemeFolderName = themeAPathFinal.get(themeIndex);
                // Example: for .../Theme/Love the name is Love and themeDir becomes
                // .../Theme/Love/Love, so each theme keeps its frames in a subfolder named after
                // itself.
                themeName = tempThemeFolderName.substring(tempThemeFolderName.lastIndexOf('/') + 1, tempThemeFolderName.length());
                themeDir = themeAPathFinal.get(themeIndex) + "/" + themeName;
                if (slideshow != null) {
                    slideshow.stop();
                }
                imagePaths.clear();
                imagePaths = new ArrayList<String>();
                File directory = new File(themeDir);
                for (File filesinFolder : directory.listFiles()) {
                    imagePaths.add(filesinFolder.getAbsolutePath());
                }
                // Only the number of files is used below; the sorted paths themselves are not
                // handed to the slideshow.
                Collections.sort(imagePaths);
                ArrayList<String> framePaths = new ArrayList<>();
                framePaths.clear();
                // Frame names are generated from the file count, not read from disk: with 12 files
                // and theme Love they run Love_000.png to Love_011.png, so a theme's frames must
                // be numbered from 000 without gaps. exportVideo reads the same names through its
                // %03d pattern.
                for (int j = 0; j < imagePaths.size(); j++) {
                    framePaths.add(directory.getAbsolutePath() + "/" + themeName + "_" + String.format("%03d", j) + ".png");
                }
                slideshow = ImageLoader.getInstance(this).createSlideShow(previewImage, framePaths, 20);
                slideshow.start();
            } else {
                Log.e("ImageTheme", "log 4");
            }
        } else {
            Log.e("ImageTheme", "log 5");
        }
        Log.e("ImageTheme", "log 1");
        // A fresh looping player is built for every theme load and started right away, so a theme
        // change always restarts the audio from the beginning.
        prepareMusic(this);
        startMusic();
        playPauseIcon.setVisibility(View.GONE);
        Log.e("ImageTheme", "log 6");
    }

    /**
     * One shared Option passed to both the text and the music screens, so a value set by one click
     * (level or enabled) is still set when the other screen is opened.
     */
    Option extras = new Option();

    /**
     * Opens a path relative to the assets folder, such as frames/f1.png. Returns null when the
     * asset cannot be opened (the IOException is only printed) or when the data does not decode to
     * a bitmap.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        AssetManager assetManager;
        InputStream inputStream;
        Bitmap result = null;
        assetManager = context.getResources().getAssets();

        try {
            inputStream = assetManager.open(assetPath);
            result = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up every view, wires click handling, loads the photo from the Intent and sets up the
     * frame list and sticker view.
     */
    private void bindViews() {
        moreEffectButton = findViewById(R.id.ivMoreSinglEffect);
        backButton = (ImageView) findViewById(R.id.img_editor_Back);
        exportButton = (RelativeLayout) findViewById(R.id.crd_export);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        playPauseLayout = (RelativeLayout) findViewById(R.id.rel_PlayPause);
        playPauseIcon = (ImageView) findViewById(R.id.img_PlayPause);
        bitmapContainer = (FrameLayout) findViewById(R.id.ll_bitmapSF);
        selectedImage = (ImageView) findViewById(R.id.img_selected);
        styleClick = (LinearLayout) findViewById(R.id.lin_img_Style_click);
        styleIcon = (ImageView) findViewById(R.id.img_Style);
        styleText = (TextView) findViewById(R.id.txt_Style);
        addMusicClick = (LinearLayout) findViewById(R.id.lin_img_AddMusic_click);
        addMusicIcon = (ImageView) findViewById(R.id.img_AddMusic);
        addMusicText = (TextView) findViewById(R.id.txt_AddMusic);
        frameRecycleClick = (LinearLayout) findViewById(R.id.lin_img_Framerecycle_click);
        frameRecycleIcon = (ImageView) findViewById(R.id.img_Framerecycle);
        frameRecycleText = (TextView) findViewById(R.id.txt_Framerecycle);
        editViewClick = (LinearLayout) findViewById(R.id.lin_img_editview_click);
        editViewIcon = (ImageView) findViewById(R.id.img_editview);
        editViewText = (TextView) findViewById(R.id.txt_editview);
        styleThemeItem = (LinearLayout) findViewById(R.id.lin_styletheme_item);
        frameItem = (LinearLayout) findViewById(R.id.lin_frame_item);
        editItem = (LinearLayout) findViewById(R.id.lin_edit_item);
        addTextClick = (LinearLayout) findViewById(R.id.lin_addText_clik);
        addStickersClick = (LinearLayout) findViewById(R.id.lin_addStickers_clik);
        addTextIcon = (ImageView) findViewById(R.id.img_addText);
        addStickersIcon = (ImageView) findViewById(R.id.imd_addStrickers);
        addTextLabel = (TextView) findViewById(R.id.txt_addText);
        addStickersLabel = (TextView) findViewById(R.id.txt_addStrickers);
        stickersRecycler = (RecyclerView) findViewById(R.id.recycle_strickers);
        durationRecycler = (RecyclerView) findViewById(R.id.recycle_duration);
        timeRecycleLayout = (LinearLayout) findViewById(R.id.lin_recycletime);
        frameImage = (ImageView) findViewById(R.id.mIvFrame);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        styleRecycler = (RecyclerView) findViewById(R.id.recycle_style);
        frameRecycler = (RecyclerView) findViewById(R.id.recycle_Frame);
        backButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        styleClick.setOnClickListener(this);
        addMusicClick.setOnClickListener(this);
        frameRecycleClick.setOnClickListener(this);
        editViewClick.setOnClickListener(this);
        addTextClick.setOnClickListener(this);
        addStickersClick.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        playPauseLayout.setOnClickListener(this);
        moreEffectButton.setOnClickListener(this);
        // getPath() of the Intent's Uri is used as a file path, so the Uri must point at a file on
        // disk.
        Uri data = getIntent().getData();
        File imageFile = new File(data.getPath());
        Bitmap mActualImageBmp = BitmapHelper.loadBitmap(imageFile.getAbsolutePath());
        selectedImage.setImageBitmap(mActualImageBmp);
        sourcePath = imageFile.getAbsolutePath();
        // loadFrameAssets must come before setupFrameList, whose adapter and click handler index
        // frameAssets.
        loadFrameAssets();
        setupFrameList();
        setupStickerView();
    }

    /**
     * Replaces the view's bitmap with an 800x800 copy, the side also used for frames and the
     * exported capture; aspect ratio is not kept, so a 1000x600 bitmap is stretched to 800x800.
     * With no drawable it only logs. The drawable must be a BitmapDrawable for the cast to
     * succeed.
     */
    public void fitImageView(ImageView src) {
        if (src.getDrawable() == null) {
            AdUtils.logWarning("frmimg", "=====null====");
        } else {
            AdUtils.logWarning("frmimg", "===notnull===");
            Bitmap bmap = Bitmap.createScaledBitmap(((BitmapDrawable) (src.getDrawable())).getBitmap(), 800, 800, false);
            src.setImageBitmap(bmap);
        }
    }

    /**
     * Static so it can be called with any Activity. It builds a looping player from
     * temp/Video_music.mp3 when that file exists, else from the bundled raw track, but never
     * starts it; the callers start playback themselves.
     */
    @SuppressLint("WrongConstant")
    public static void prepareMusic(Activity activity) {
        String mainFolderName = activity.getResources().getString(R.string.mainFolder);
        File mainFolder = new File(StoragePaths.rootPath + "/" + mainFolderName);
        // mkdir creates only the last path level, so StoragePaths.rootPath must already exist for
        // these folders to be made.
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }
        File tempFolder = new File(mainFolder, activity.getResources().getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdir();
        }
        File musicFile = new File(tempFolder, "Video_music" + ".mp3");
        // The player built for the previous theme or tap is released before it is replaced.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (musicFile.exists()) {
            musicPath = musicFile.getAbsolutePath();
            musicPlayer = MediaPlayer.create(activity, Uri.parse(musicPath));
            musicPlayer.setLooping(true);
            AdUtils.logWarning("TrimeActivity", "music dn");
        } else {
            musicPlayer = MediaPlayer.create(activity, R.raw._2);
            musicPlayer.setLooping(true);
            AdUtils.logWarning("TrimeActivity", "music not dn");
        }
    }

    /**
     * Path of the custom track last loaded; it is set only when Video_music.mp3 exists.
     */
    private static String musicPath;

    private byte[] audioBuffer = null;
    /**
     * Static player shared by every instance of this screen; prepareMusic releases and replaces
     * it, and onDestroy releases it.
     */
    public static MediaPlayer musicPlayer;

    /**
     * Starts playback only when a player exists and is not already playing. Any exception, such as
     * IllegalStateException from a released player, is printed and not rethrown.
     */
    private void startMusic() {
        try {
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception exception) {
            System.out.println("audioStream release exception: " + exception.toString());
        }
    }

    /**
     * Mirror of startMusic: pauses only a player that is playing, and prints any exception instead
     * of throwing it.
     */
    private void pauseMusic() {
        try {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        } catch (Exception exception) {
            System.out.println("audioStream release exception: " + exception.toString());
        }
    }

    /**
     * Writes the bundled raw track to temp_audio/temp.mp3, overwriting any earlier copy on each
     * onCreate.
     */
    public void copyAudioToTemp() {
        // The raw track is copied through a fixed 3,000,000-byte buffer, read after read.
        audioBuffer = new byte[3000000];
        String mainFolderName = getString(R.string.mainFolder);
        File mainFolder = new File(StoragePaths.rootPath + "/" + mainFolderName);
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }
        File tempAudioFolder = new File(mainFolder, getString(R.string.temp_audio_folder));
        if (!tempAudioFolder.exists()) {
            tempAudioFolder.mkdir();
        }
        InputStream inputStream = getResources().openRawResource(R.raw._2);
        try {
            File tempMp3 = new File(tempAudioFolder, "temp.mp3");
            FileOutputStream outputStream = new FileOutputStream(tempMp3);
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk writes only the
            // bytes actually read.
            while ((length = inputStream.read(audioBuffer)) > 0) {
                outputStream.write(audioBuffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the slideshow and music should run. Play/pause toggles it, onPause and the
     * add-music tab clear it, and loadThemeSlideshow sets it.
     */
    private boolean playing = true;
    /**
     * Path of the JPEG most recently captured for export.
     */
    private String imagePath = null;

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Music is paused before the frame is captured and encoding starts.
            case R.id.crd_export:
                pauseMusic();
                exportVideo();
                break;
            case R.id.img_PlayPause:
            case R.id.rel_PlayPause:
                // Toggles the slideshow, the music and the visible play icon together, so the icon
                // is shown exactly while playback is stopped.
                if (playing) {
                    if (slideshow != null) {
                        slideshow.stop();
                    }
                    playPauseIcon.setVisibility(View.VISIBLE);
                    playing = false;
                    pauseMusic();
                } else {
                    if (slideshow != null) {
                        slideshow.start();
                    }
                    playPauseIcon.setVisibility(View.GONE);
                    Log.w("SavedImage", "PlayPause");
                    startMusic();
                    playing = true;
                }
                break;

            case R.id.img_editor_Back:
                onBackPressed();
                break;

            case R.id.ivMoreSinglEffect:
                AdUtils.showInterstitialAd(this, LAct_EffectMore.class, true, new
                        Option(), false);
                break;

            // Only the sticker and text tabs are reset here, so an open edit panel (style, frame
            // or edit) stays visible next to the sticker list.
            case R.id.lin_addStickers_clik:
                resetStickerTabs();
                addStickersIcon.setColorFilter(getResources().getColor(R.color.transparent));
                addStickersLabel.setTextColor(getResources().getColor(R.color.black));
                stickersRecycler.setVisibility(View.VISIBLE);
                timeRecycleLayout.setVisibility(View.GONE);
                AdUtils.showInterstitialAd(this, LAct_EditSingleImage.class, false, new Option(), false);
                break;

            case R.id.lin_addText_clik:
                resetStickerTabs();
                addTextIcon.setColorFilter(getResources().getColor(R.color.transparent));
                addTextLabel.setTextColor(getResources().getColor(R.color.black));
                // Level 0 is written into the shared extras before the text screen is opened.
                extras.setLevel(0);
                AdUtils.showInterstitialAd(this, LAct_Text_Edit.class, true, extras, false);

                break;

            case R.id.lin_img_AddMusic_click:
                // The current player is paused, released and rebuilt (not started) before the
                // music list opens. When the user returns, playback resumes only through the play
                // button or a refresh-triggered theme load in loadThemeList.
                resetEditTabs();
                {
                    playPauseIcon.setVisibility(View.VISIBLE);
                    playing = false;
                    pauseMusic();
                    prepareMusic(this);
                }
                addMusicIcon.setColorFilter(getResources().getColor(R.color.transparent));
                addMusicText.setTextColor(getResources().getColor(R.color.black));
                extras.setEnabled(true);
                AdUtils.showInterstitialAd(this, LAct_MusicList.class, true, extras, false);


                break;

            // Frame, style and edit tabs follow the same pattern: reset every tab, highlight this
            // one with a transparent icon filter and a black label, then show its panel.
            case R.id.lin_img_Framerecycle_click:
                resetEditTabs();
                frameRecycleIcon.setColorFilter(getResources().getColor(R.color.transparent));
                frameRecycleText.setTextColor(getResources().getColor(R.color.black));
                frameItem.setVisibility(View.VISIBLE);
                AdUtils.showInterstitialAd(this, LAct_EditSingleImage.class, false, new Option(), false);


                break;

            case R.id.lin_img_Style_click:
                resetEditTabs();
                styleIcon.setColorFilter(getResources().getColor(R.color.transparent));
                styleText.setTextColor(getResources().getColor(R.color.black));
                styleThemeItem.setVisibility(View.VISIBLE);
                AdUtils.showInterstitialAd(this, LAct_EditSingleImage.class, false, new Option(), false);


                break;

            case R.id.lin_img_editview_click:
                resetEditTabs();
                editViewIcon.setColorFilter(getResources().getColor(R.color.transparent));
                editViewText.setTextColor(getResources().getColor(R.color.black));
                editItem.setVisibility(View.VISIBLE);
                AdUtils.showInterstitialAd(this, LAct_EditSingleImage.class, false, new Option(), false);


                break;
        }
    }

    /**
     * Draws the view into a bitmap of its measured size, then scales and centres it so it covers
     * an 800x800 square, cropping the overflow.
     */
    public Bitmap captureSquareBitmap(View view) {

        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // These sizes come from the view's most recent measure pass; setLayoutParams above only
        // requests a new layout, which has not run yet. A width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        Bitmap viewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);

        int targetSize = 800;

        // scale to cover the square target, centred
        float scale = Math.max(targetSize / (float) viewBitmap.getWidth(),
                targetSize / (float) viewBitmap.getHeight());

        // Example: a 1080x1350 view gives scale = max(0.741, 0.593) = 0.741, so newW = 800, newH =
        // 1000, dx = 0 and dy = -100, which crops 100 px from the top and from the bottom.
        float newW = viewBitmap.getWidth() * scale;
        float newH = viewBitmap.getHeight() * scale;
        float dx = (targetSize - newW) / 2;
        float dy = (targetSize - newH) / 2;

        RectF dst = new RectF(dx, dy, dx + newW, dy + newH);

        // The square bitmap uses the same config as the full-size capture, ARGB_8888.
        Bitmap squareBitmap = Bitmap.createBitmap(targetSize, targetSize, viewBitmap.getConfig());
        new Canvas(squareBitmap).drawBitmap(viewBitmap, null, dst, null);

        return squareBitmap;
    }


    /**
     * Stops the animation and pauses the music. playing is cleared only when music was actually
     * playing, so after returning the play button restarts both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (slideshow != null) {
            slideshow.stop();
        }
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
            playPauseIcon.setVisibility(View.VISIBLE);
            playing = false;
        }
    }

    /**
     * Releases the shared static player; the static reference still points at the released player
     * until prepareMusic replaces it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Opens the home screen and finishes this one instead of returning to whatever screen launched
     * it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), LAct_Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * A null bitmap clears the frame overlay; anything else goes through applyFrameBitmap.
     */
    private void setFrameBitmap(Bitmap frameBmp) {
        if (frameBmp == null) {
            frameImage.setImageDrawable(null);
            return;
        }
        applyFrameBitmap(frameBmp);
    }

    /**
     * Every frame is stretched to 800x800, matching the export square, whatever its original
     * aspect ratio.
     */
    private void applyFrameBitmap(Bitmap frameBmp) {
        if (frameBmp != null) {
            Bitmap bmp = Bitmap.createScaledBitmap(frameBmp, 800, 800, false);
            frameImage.setImageBitmap(bmp);
        }
    }

    /**
     * Folder holding the current theme's numbered PNG frames, such as .../Theme/Love/Love;
     * exportVideo builds its image-sequence pattern from it and themeName.
     */
    private String themeDir;
    private String themeName;


    /**
     * Results from launched screens are not read here; new music or themes are picked up through
     * Application.needsRefresh in loadThemeList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets every tab, including the sticker and text ones, to edit_txt_clr and hides the style,
     * frame and edit panels; each click handler then highlights one tab.
     */
    private void resetEditTabs() {
        resetStickerTabs();
        addMusicIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        addMusicText.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        styleIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        styleText.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        styleThemeItem.setVisibility(View.GONE);
        frameRecycleIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        frameRecycleText.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        frameItem.setVisibility(View.GONE);
        editViewIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        editViewText.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        editItem.setVisibility(View.GONE);
    }

    /**
     * Hides the duration, time and sticker lists and greys the text and sticker tabs.
     */
    private void resetStickerTabs() {
        durationRecycler.setVisibility(View.GONE);
        timeRecycleLayout.setVisibility(View.GONE);
        stickersRecycler.setVisibility(View.GONE);
        addTextIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        addStickersIcon.setColorFilter(getResources().getColor(R.color.edit_txt_clr));
        addTextLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
        addStickersLabel.setTextColor(getResources().getColor(R.color.edit_txt_clr));
    }

    /**
     * List items come from StoragePaths.frameResIds while the images come from frameAssets, so a
     * click position indexes frameAssets and the two arrays are expected to line up.
     */
    private void setupFrameList() {
        this.frameItems = new ArrayList<>();
        this.frameItems.clear();
        for (int i = 0; i < StoragePaths.frameResIds.length; i++) {
            SelectableItem item = new SelectableItem(StoragePaths.frameResIds[i]);
            this.frameItems.add(item);
        }

        frameAdapter = new FrameAdapter(this.frameAssets, this.frameItems, this);
        this.frameRecycler.setHasFixedSize(true);
        this.frameRecycler.setLayoutManager(new LinearLayoutManager((this), LinearLayoutManager.HORIZONTAL, false));
        this.frameRecycler.setAdapter(this.frameAdapter);
        // Position 0 starts selected, which is the no-frame entry.
        frameAdapter.setSelectedPosition(0);
        this.frameRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {

                    // The asset is decoded even at position 0, but position 0 always clears the
                    // overlay instead of using it.
                    Bitmap bitmap = loadAssetBitmap(LAct_EditSingleImage.this, frameAssets[position]);
                    frameAdapter.setSelectedPosition(position);
                    if (position == 0) {
                        setFrameBitmap(null);
                    } else {
                        setFrameBitmap(bitmap);
                    }
                    AdUtils.showInterstitialAd(LAct_EditSingleImage.this, LAct_EditSingleImage.class, false, new Option(), false);
                    AdUtils.logWarning("pos", String.valueOf(position));

                } catch (Exception e) {
                    // Any failure, such as a position outside frameAssets, is printed and the
                    // click is ignored.
                    e.printStackTrace();
                }
            }
        }));
    }


    public ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Runs on every onResume: orders the theme folders exactly as loadThemeSlideshow does, and
     * rebuilds the horizontal single-row theme list and its adapter.
     */
    public void loadThemeList() {
        String mainFolderName = getString(R.string.mainFolder);
        String themeFolderName = getString(R.string.theme_folder);
        File mainDir = new File(StoragePaths.rootPath + "/" + mainFolderName);
        if (!mainDir.exists()) {
            mainDir.mkdirs();
        }
        File mainThemeFolder = new File(mainDir, themeFolderName);
        if (!mainThemeFolder.exists()) {
            mainThemeFolder.mkdirs();
        }
        if (mainThemeFolder.exists()) {
            File[] mainThemeFile = mainThemeFolder.listFiles();
            if (mainThemeFile.length > 0) {
                List<String> list = new ArrayList<>(Arrays.asList(StoragePaths.themeNames));
                Arrays.sort(mainThemeFile, org.apache.commons.io.comparator.NameFileComparator.NAME_COMPARATOR);
                ArrayList<String> mainThemeSorting = new ArrayList<>();
                ArrayList<String> subTheme = new ArrayList<>();
                for (File item : mainThemeFile) {
                    if (list.contains(item.getName())) {
                        mainThemeSorting.add(item.getAbsolutePath());
                    } else {
                        subTheme.add(item.getAbsolutePath());
                    }
                }
                Log.e("SortingTheme", "*******************************************************");
                ArrayList<String> themeAPathFinal = new ArrayList<>();
                themeAPathFinal.addAll(subTheme);
                themeAPathFinal.addAll(mainThemeSorting);
                themeAdapter = new ThemeAdapter(themeAPathFinal, LAct_EditSingleImage.this);
                styleRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
                styleRecycler.setItemAnimator(new DefaultItemAnimator());
                styleRecycler.setAdapter(themeAdapter);
                // When a screen has set Application.needsRefresh, the first theme is reloaded and
                // the flag cleared, so the refresh happens once per set. If loading throws, the
                // flag stays set and the next resume tries again.
                if (Application.needsRefresh) {
                    try {
                        themeIndex = 0;
                        loadThemeSlideshow();
                        Application.needsRefresh = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AdUtils.logWarning("selection", "log 2");
                // Selecting a theme stores its position and reloads the slideshow; because both
                // methods order the folders the same way, the position names the same folder.
                themeAdapter.setOnItemSelectedListener(new ThemeAdapter.OnThemeSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        try {
                            themeIndex = position;
                            loadThemeSlideshow();
                            AdUtils.logWarning("selection", String.valueOf(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                AdUtils.logWarning("log", "log 4");
            }
        } else {
            AdUtils.logWarning("log", "log 5");
        }
    }

    /**
     * Lists the strickers11 asset folder and turns each name into a full asset path. If listing
     * throws, stickerAssets stays null and no sticker list is set up.
     */
    private void setupStickerList() {

        try {
            stickerAssets = getAssets().list("strickers11");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerAssets != null) {
            List<String> fullPathList = new ArrayList<>();
            for (String fileName : stickerAssets) {
                fullPathList.add("strickers11" + "/" + fileName);
            }
            stickerAssets = fullPathList.toArray(new String[fullPathList.size()]);

            stickerAdapter = new StickerAdapter(stickerAssets, this);
            stickersRecycler.setHasFixedSize(true);
            stickersRecycler.setLayoutManager(new LinearLayoutManager((this), LinearLayoutManager.HORIZONTAL, false));
            stickersRecycler.setAdapter(stickerAdapter);
            stickersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap decodes the asset again and adds a new sticker, so tapping the same
                    // item twice adds two copies.
                    Bitmap bitmap = loadAssetBitmap(LAct_EditSingleImage.this, stickerAssets[position]);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    stickerView.addSticker(new DrawableSticker(drawable), 1);
                }

            }));
        }
    }

    /**
     * AssetManager.list returns bare names, so each is prefixed, for example f1.png becomes
     * frames/f1.png. On an IOException frameAssets stays null.
     */
    private void loadFrameAssets() {
        try {
            frameAssets = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (frameAssets != null) {
            List<String> fullPathList = new ArrayList<>();
            for (String fileName : frameAssets) {
                fullPathList.add("frames" + "/" + fileName);
            }
            frameAssets = fullPathList.toArray(new String[fullPathList.size()]);
        }
    }

    /**
     * Attaches delete, scale and flip icons, each with its matching event, to the sticker view,
     * and leaves it unlocked and constrained. The listener only logs each sticker event.
     */
    private void setupStickerView() {
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(LAct_EditSingleImage.this,
                R.drawable.licsticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(LAct_EditSingleImage.this,
                R.drawable.licsticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ScaleIconEvent());

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(LAct_EditSingleImage.this,
                R.drawable.licsticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));

        // Other config
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d("stiker", "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d("stiker", "onDoubleTapped: double tap will be with two click");
            }
        });

    }

    /**
     * Captures bitmapContainer as an 800x800 square and returns the path of the JPEG written to
     * the temp folder.
     */
    public String captureFrameToFile() {
        // The sticker view stays locked after capture. setupStickerView and a failed export set it
        // back to unlocked.
        stickerView.setLocked(true);
        return saveBitmapToFile(captureSquareBitmap(bitmapContainer));
    }

    /**
     * Writes the bitmap as a quality-100 JPEG and returns the path even when writing failed, since
     * the IOException is only printed.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        String filePath = createTempFilePath();
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Names the file after System.currentTimeMillis() inside the temp folder, creating every
     * missing level; two calls within the same millisecond get the same name.
     */
    private String createTempFilePath() {
        File mainFolder = new File(StoragePaths.rootPath, getResources().getString(R.string.mainFolder)
                + "/" + getResources().getString(R.string.temp_folder));
        if (!mainFolder.exists()) {
            mainFolder.mkdirs();
        }
        return mainFolder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }


    /**
     * Shows the progress dialog, resolves folders and the audio source, captures the photo
     * container, then builds and runs an encoder command whose callbacks update the dialog and
     * open the share screen.
     */
    public void exportVideo() {
        saveDialog.show();
        String inputAudioPath;


        // %03d is expanded by the encoder's image-sequence reader, matching the Love_000.png,
        // Love_001.png naming used in loadThemeSlideshow.
        final String finalFilePath = themeDir + File.separator + themeName + "_%03d.png";
        File mainFolder = new File(StoragePaths.rootPath + "/" + getResources().getString(R.string.mainFolder));
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }
        // The finished video goes under the external storage root, while temp and audio files stay
        // under StoragePaths.rootPath.
        File externalMainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.mainFolder));
        if (!externalMainFolder.exists()) {
            externalMainFolder.mkdir();
        }
        File audioFolder = new File(mainFolder, getString(R.string.temp_audio_folder));
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        File tempMp3 = new File(audioFolder, "temp.mp3");
        File tempFolder = new File(mainFolder, getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        File musicFile = new File(tempFolder, "Video_music" + ".mp3");
        File creationFolder = new File(externalMainFolder, getResources().getString(R.string.my_creation));
        if (!creationFolder.exists()) {
            creationFolder.mkdir();
        }
        // The timestamp pattern yyyyMMdd_HHmmss gives each video a unique name at one-second
        // resolution.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File videoFile = new File(creationFolder, "Video_" + timestamp + ".mp4");

        final String videoPath = videoFile.getAbsolutePath();
        // A chosen Video_music.mp3 wins; otherwise the copy of the bundled track made by
        // copyAudioToTemp is used, the same fallback prepareMusic plays in the preview.
        if (musicFile.exists()) {
            inputAudioPath = musicFile.getAbsolutePath();
        } else {
            inputAudioPath = tempMp3.getAbsolutePath();

        }
        // Capture happens after the dialog is shown and locks the sticker view for the rest of the
        // export.
        imagePath = captureFrameToFile();
        // duration is in microseconds; "-t" takes whole seconds
        long audioDuration = Jni.VideoUitls.getDuration(inputAudioPath);
        // Example: a 45,500,000 µs track gives 45, so the video is cut at 45 s and the last half
        // second of audio is dropped.
        long durationSeconds = audioDuration / (1000 * 1000);

        // The captured JPEG is input 0; the theme frames are input 1, read at rate 9 and looped.
        // amovie loops the audio without end and rewrites its timestamps; both images are scaled
        // to 800x800 with square pixels and the frames are overlaid at 0:0. Since both the audio
        // and the frames loop, -t bounds the output length.
        String cmd = "-y -i " + imagePath + " -r " + 9 + " -loop 1 -i " +
                finalFilePath + " -filter_complex " + "amovie=" + inputAudioPath +
                ":loop=0,asetpts=N/SR/TB" +
                "[a];[0]scale=" + 800 + ":" + 800 + ",setsar=1[0_scalled];[1]scale=" + 800 + ":" + 800 + ",setsar=1[1_scalled];" +
                "[0_scalled][1_scalled]overlay=0:0" +
                " -strict experimental -map 0:v -map [a] -c:v copy -c:a aac -c:v libx264"
                + " -t " + durationSeconds
                + " -pix_fmt yuv420p " + videoPath;

        VideoHandle.EpEditor.execCmd(cmd, audioDuration, new VideoHandle.OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveDialog.dismiss();
                        if (tempFolder.exists()) {
                            deleteRecursive(tempFolder);
                        }

                        Option myEffect = new Option();
                        myEffect.setEnabled(true);
                        myEffect.setName(videoPath);
                        AdUtils.showInterstitialAd(LAct_EditSingleImage.this, LAct_SaveNShare.class, true, myEffect, true);
                    }
                });
                AdUtils.logWarning("ffmpeg", "onSuccess()   ==> ");

            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveDialog.dismiss();
                        stickerView.setLocked(false);
                    }
                });

            }

            @Override
            public void onProgress(float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        float flotValue = progress * 100;
                        int intVlaue = (int) flotValue;
                        if (intVlaue >= 0 && intVlaue <= 100) {
                            ((TextView) saveDialog.findViewById(R.id.txtvlu)).setText(intVlaue + " %");
                        } else {
                            Log.w("ffmpeg", "onProgress() ********************" + String.valueOf(intVlaue) + "********************");
                        }

                    }
                });

            }
        });
    }


    /**
     * Builds the export dialog as non-cancelable, full width and with a transparent background,
     * and loads a native ad into its nativeAd slot. Any exception is printed, which can leave the
     * dialog only partly set up.
     */
    public void setupSaveDialog() {
        try {
            saveDialog = new Dialog(LAct_EditSingleImage.this);
            saveDialog.setContentView(R.layout.designloding_dialog_save_video);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            saveDialog.setCancelable(false);
            saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            saveDialog.setCanceledOnTouchOutside(false);
            FrameLayout nativeAd = saveDialog.findViewById(R.id.nativeAd);

            LayoutInflater publisherinflater = getLayoutInflater();
            UnifiedNativeAdView publisherUnified_Ad = (UnifiedNativeAdView) publisherinflater.inflate(R.layout.designnative_content_layout, null);
            AdUtils.loadNativeAd(LAct_EditSingleImage.this, nativeAd, publisherUnified_Ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The theme list is rebuilt before super.onResume on every resume, including the first one
     * right after onCreate.
     */
    @Override
    protected void onResume() {
        loadThemeList();
        super.onResume();
    }
}
