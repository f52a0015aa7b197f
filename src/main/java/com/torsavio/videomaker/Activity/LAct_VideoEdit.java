package com.torsavio.videomaker.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.StickerView.DeleteIconEvent;
import com.torsavio.videomaker.StickerView.FlipIconEvent;
import com.torsavio.videomaker.StickerView.ScaleIconEvent;
import com.torsavio.videomaker.StickerView.StickerIcon;
import com.torsavio.videomaker.StickerView.StickerView;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

/**
 * Plays the video picked in the video gallery (extra "videoPath") with a sticker view over it.
 * "Add Text" opens the text editor with level 2, whose Done adds the text as a sticker here.
 */
public class LAct_VideoEdit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so the text editor can add its sticker to it.
     */
    public static StickerView stickerView;
    /**
     * Replaced on every onCreate, so the text editor always adds to the sticker view of the most
     * recently created instance.
     */
    private VideoView videoView;
    private TextView addTextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactvideo_edit);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = (VideoView) findViewById(R.id.video_view);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        addTextButton = (TextView) findViewById(R.id.txt_add_text);

        addTextButton.setOnClickListener(this);
        setupStickerView();

        // The path comes from the gallery's "videoPath" extra.
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }

    /**
     * Delete, scale and flip icons on the sticker corners, as in the photo editor.
     */
    private void setupStickerView() {
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ScaleIconEvent());

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.licsticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        // The icons are shown in the order they appear in this list.
        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
        // Transparent, so the video beneath shows through.
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked so the stickers can be dragged, scaled and flipped on top of the video.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_add_text) {
            Option option = new Option();
            // Level 2 makes the text editor add its text to this screen's stickerView rather than
            // another screen's.
            option.setLevel(2);
            AdUtils.showInterstitialAd(LAct_VideoEdit.this, LAct_Text_Edit.class, true, option, false);
        }
    }

    /**
     * The video view drops its player while the text editor covers it, so playback is started
     * again on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first show start is called twice.
        videoView.start();
    }
}
