/*
 * Runs a single crop. The launching intent supplies the source uri and an optional guideline mode,
 * the image is decoded at reduced size into the CropImageView, and the outcome goes back through
 * setResult. There are three outcomes: RESULT_OK with the saved file's uri, RESULT_CANCELED from
 * Cancel or Back, and ImageCropper.RESULT_ERROR_CODE carrying the exception when loading or saving
 * fails. Each outcome sets its result and then finishes.
 */
package com.torsavio.videomaker.ImageCrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavio.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen opened by {@link ImageCropper}: shows the source image in a {@link CropImageView};
 * Done writes the crop as a JPEG into the cache dir and returns its file uri.
 */
public class CropImageActivity extends AppCompatActivity {

    /** Longest side the source is decoded to, so large photos fit in memory and on a canvas. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lactcrop_image);
        cropImageView = findViewById(R.id.cropImageView);

        // getSerializableExtra gives null when the caller sent no guidelines, and the view then
        // keeps its own default.
        CropImageView.Guidelines guidelines =
                (CropImageView.Guidelines) getIntent().getSerializableExtra(ImageCropper.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(guidelines);
        }

        // Any load failure, including a missing source, ends the screen with the error result; the
        // return below then skips wiring the buttons.
        try {
            Uri source = getIntent().getParcelableExtra(ImageCropper.EXTRA_SOURCE);
            cropImageView.setImageBitmap(loadBitmap(source));
        } catch (Exception e) {
            finishWithError(e);
            return;
        }

        findViewById(R.id.btnCropDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and the Cancel button both end here, reporting RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    // Decodes the uri (content:// or file://), sampled down so its longest side is near MAX_SIDE
    private Bitmap loadBitmap(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass returns no bitmap; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // The sample doubles while the longest side divided by it, in whole numbers, is still over
        // 2048. For a 6000x4000 photo: 6000/1 and 6000/2 are too big, 6000/4 = 1500 fits, so the
        // decode is about 1500x1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options object leaves inJustDecodeBounds off for the real decode. The stream is
        // reopened because the first pass consumed it.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode, and that is reported as an
        // IOException.
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + source);
        }
        return bitmap;
    }

    private void saveCrop() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            // The timestamp gives each crop its own file in the app's cache dir.
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // compress returns false when it could not write the JPEG; quality is 95 out of
                // 100.
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("Cannot write " + file);
                }
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra(ImageCropper.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            // Any failure while cropping or writing reports the exception instead of a result uri.
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        Intent result = new Intent();
        // Exception implements Serializable, so it travels as a Serializable extra.
        result.putExtra(ImageCropper.EXTRA_ERROR, e);
        setResult(ImageCropper.RESULT_ERROR_CODE, result);
        finish();
    }
}
