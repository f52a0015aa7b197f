package com.torsavio.videomaker.Ucrop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavio.videomaker.Activity.LAct_EditSingleImage;
import com.torsavio.videomaker.ImageCrop.CropImageView;
import com.torsavio.videomaker.ImageCrop.ImageCropper;

import java.io.File;

/**
 * Crop step of the single-photo flow: crops the image at the path in extra "imgUri" and opens
 * LAct_EditSingleImage with the cropped file. It has no screen of its own.
 */
public class SampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imgUri");
        if (path == null) {
            // With nothing to crop, the activity closes without opening the crop screen.
            finish();
            return;
        }
        // On re-creation the crop screen is already open; its result still arrives here
        if (savedInstanceState == null) {
            ImageCropper.activity(Uri.fromFile(new File(path)))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes leave this activity open.
        if (requestCode == ImageCropper.REQUEST_CODE) {
            ImageCropper.CropImageResult result = ImageCropper.getActivityResult(data);
            // Needs RESULT_OK and a uri; anything else, cancel included, just finishes.
            if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
                LAct_EditSingleImage.launch(this, result.getUri());
            } else if (resultCode == ImageCropper.RESULT_ERROR_CODE && result != null && result.getError() != null) {
                // Only the error result code shows a message; cancel is silent.
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Finishes in every case, so this activity does not stay behind the editor or the
            // caller.
            finish();
        }
    }
}
