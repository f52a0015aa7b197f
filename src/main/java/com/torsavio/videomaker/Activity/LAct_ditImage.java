package com.torsavio.videomaker.Activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.StickerView.StickerView;
import com.torsavio.videomaker.Until.AdBannerHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the sticker view that the text editor adds to at level 1.
 */
public class LAct_ditImage extends AppCompatActivity {

    /**
     * Static so the text editor can add its sticker to it.
     */
    public static StickerView stickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactdit_image);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Reassigned on every creation; the text editor adds its text to the view of the latest
        // instance.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
    }
}
