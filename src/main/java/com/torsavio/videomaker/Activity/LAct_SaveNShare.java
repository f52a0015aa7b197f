package com.torsavio.videomaker.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class LAct_SaveNShare extends AppCompatActivity implements View.OnClickListener {

    /**
     * Click targets wired up in initViews; every one of them routes to onClick.
     */
    private ImageView backButton, whatsappButton, facebookButton, instagramButton, moreButton;
    private LinearLayout myVideoLayout;
    private PlayerView playerView;
    /**
     * Describes the video file for the up-front open in initPlayer and is rebuilt each time
     * initPlayer runs.
     */
    DataSpec dataSpec;
    /**
     * Null while paused: onPause releases and clears it, and onResume takes null as the signal to
     * build a new one.
     */
    private SimpleExoPlayer player;
    /**
     * File path taken from the launching Option's name and used by playback and by every share
     * action.
     */
    private String videoPath;
    /**
     * Comes from the launching Option's enabled flag and chooses where back navigation goes.
     */
    private boolean openedFromHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactsave_n_share);
        // The banner is attached to the window's content root rather than to a slot in this
        // layout.
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initViews must run first, because initPlayer hands the player to playerView.
        initViews();
        initPlayer();
        // The native ad view is inflated with no parent and handed to AdUtils together with the
        // nativeAd frame it is meant to fill.
        AdUtils.loadNativeAd(this, (FrameLayout) findViewById(R.id.nativeAd), (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.designnative_content_layout, null));

    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.img_shar_Back);
        whatsappButton = (ImageView) findViewById(R.id.img_shr_whatsapp);
        facebookButton = (ImageView) findViewById(R.id.img_shr_fb);
        instagramButton = (ImageView) findViewById(R.id.img_shr_insta);
        moreButton = (ImageView) findViewById(R.id.img_shr_more);
        myVideoLayout = (LinearLayout) findViewById(R.id.lin_my_video);
        playerView = (PlayerView) findViewById(R.id.previe_exoplayer);

        backButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        myVideoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_shar_Back:
                // Same routing as onBackPressed: it goes back to the home screen when opened from
                // there and to the creations list otherwise. This screen is finished so it is not
                // left underneath the new one.
                if (openedFromHome) {
                    startActivity(new Intent(LAct_SaveNShare.this, LAct_Home.class));
                    finish();
                } else {
                    startActivity(new Intent(LAct_SaveNShare.this, LAct_MyCreation.class));
                    finish();
                }
                break;
            case R.id.img_shr_whatsapp:
                // Each named button targets one package from StoragePaths; the first argument only
                // appears in the not-installed toast.
                shareToApp("WhatsApp", StoragePaths.whatsappPackage, videoPath);
                break;
            case R.id.img_shr_fb:
                shareToApp("Facebook", StoragePaths.facebookPackage, videoPath);
                break;
            case R.id.img_shr_insta:
                shareToApp("Instagram", StoragePaths.instagramPackage, videoPath);
                break;
            case R.id.img_shr_more:
                // Fills the share_msg format with a store listing uri that ends in this app's own
                // package name, taken from getPackageName().
                String shareBody = String.format(
                        getString(R.string.share_msg), Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                Uri URI = Uri.fromFile(new File(videoPath));
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent moreIntent = new Intent(Intent.ACTION_SEND);
                moreIntent.setType("video/*");
                moreIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                moreIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                moreIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                moreIntent.putExtra(Intent.EXTRA_STREAM, URI);
                startActivity(moreIntent);
                break;
            case R.id.lin_my_video:
                // Hands navigation to AdUtils.showInterstitialAd with LAct_MyCreation as the
                // destination and an empty Option.
                AdUtils.showInterstitialAd(LAct_SaveNShare.this, LAct_MyCreation.class, true, new Option(), true);
                break;
        }
    }

    /**
     * Reads the launch data, then builds a looping player for videoPath. An exception inside the
     * try is printed, and the rest of the setup after the failing step is skipped.
     */
    private void initPlayer() {

        // The Option extra carries the path as its name and the opened-from-home flag as its
        // enabled state.
        videoPath = ((Option) getIntent().getSerializableExtra("mIntentData")).getName();
        openedFromHome = ((Option) getIntent().getSerializableExtra("mIntentData")).isEnabled();
        try {
            // Each call builds a fresh player from a track selector and bandwidth meter, so any
            // earlier one must already have been released.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            dataSpec = new DataSpec(Uri.parse(videoPath));

            // Opened once here so that getUri below has a value; a failed open is only printed.
            final FileDataSource fileDataSource = new FileDataSource();
            try {
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }

            // The factory always returns that one instance rather than creating a new source.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };


            // ProgressiveMediaSource reads the file through the one shared FileDataSource and
            // picks an extractor from DefaultExtractorsFactory to match the file's format.
            MediaSource videoSource = new ProgressiveMediaSource.Factory(factory,
                    new DefaultExtractorsFactory()).createMediaSource(fileDataSource.getUri());
            // The up-front open only served to read the uri; the player opens the source again
            // itself when it loads.
            fileDataSource.close();

            // LoopingMediaSource and REPEAT_MODE_ALL both make playback start over when the video
            // ends.
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
            player.prepare(loopingMediaSource);

            // Playback begins as soon as the source is ready, with no tap needed.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the file at path with the app in packageName, or shows a toast when the file is gone
     * or the app is not installed. The file check runs first, so a missing file gives the generic
     * message even if the app is also absent.
     */
    public void shareToApp(String appName, String packageName, String path) {
        File file = new File(path);
        if (file.exists()) {
            boolean isAppInstalled = isAppInstalled(packageName, getPackageManager());
            if (isAppInstalled) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                String shareBody = String.format(getString(R.string.share_msg), Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                // setPackage sends the intent straight to that app, skipping the system picker.
                if (packageName != null)
                    intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(intent);
            } else {
                Toast.makeText(LAct_SaveNShare.this, appName + " is not Installed." + "", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(LAct_SaveNShare.this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * maps to false. Flags 0 asks for no extra details.
     */
    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        boolean isAPP;
        try {
            packageManager.getPackageInfo(packageName, 0);
            isAPP = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAPP = false;
        }
        return isAPP;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button in onClick.
        if (openedFromHome) {
            startActivity(new Intent(LAct_SaveNShare.this, LAct_Home.class));
            finish();
        } else {
            startActivity(new Intent(LAct_SaveNShare.this, LAct_MyCreation.class));
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing frees the player's resources; setting the field to null tells onResume to
        // rebuild it.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the player already exists, so the first onResume skips this. After a
        // pause, initPlayer builds a new player and the video plays from the start.
        if (player == null) {
            initPlayer();

        }
    }
}
