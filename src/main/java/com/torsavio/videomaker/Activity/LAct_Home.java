package com.torsavio.videomaker.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

/**
 * Hub opened from the start screen. It starts the image gallery for a slideshow, the image gallery
 * in crop mode (edit one photo) and the video gallery.
 */
public class LAct_Home extends AppCompatActivity implements View.OnClickListener {

    private TextView slideshowButton, editPhotoButton, videoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lacthome);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        slideshowButton = (TextView) findViewById(R.id.txt_home_slideshow);
        editPhotoButton = (TextView) findViewById(R.id.txt_home_edit_photo);
        videoButton = (TextView) findViewById(R.id.txt_home_video);

        slideshowButton.setOnClickListener(this);
        editPhotoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    /**
     * One handler for all three buttons, chosen by view id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_home_slideshow) {
            // enabled false: the gallery collects several images for a slideshow.
            Option option = new Option();
            option.setEnabled(false);
            // The slideshow and crop entries open the same gallery; only the enabled flag of the
            // Option tells them apart.
            AdUtils.showInterstitialAd(LAct_Home.this, LAct_Gallery.class, true, option, false);
        } else if (id == R.id.txt_home_edit_photo) {
            // enabled true: the gallery is in crop mode, a tap crops and edits that one photo.
            Option option = new Option();
            option.setEnabled(true);
            AdUtils.showInterstitialAd(LAct_Home.this, LAct_Gallery.class, true, option, false);
        } else if (id == R.id.txt_home_video) {
            // The video gallery gets a default Option with no mode set.
            AdUtils.showInterstitialAd(LAct_Home.this, LAct_VideoGallary.class, true, new Option(), false);
        }
    }
}
