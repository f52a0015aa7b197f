package com.torsavio.videomaker.ImageCrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point of the crop screen: {@code activity(uri)} builds the request and {@code start}
 * opens {@link CropImageActivity} for result with request code {@link #REQUEST_CODE}. The screen
 * answers with RESULT_OK (a {@code file://} uri of the cropped JPEG), {@link #RESULT_ERROR_CODE}
 * (with the exception) or RESULT_CANCELED.
 */
public class ImageCropper {

    /**
     * Callers match onActivityResult against this code to recognise the crop screen's answer.
     */
    public static final int REQUEST_CODE = 203;
    public static final int RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_ERROR = "crop_error";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Reads the result intent of the crop screen; null when there is no intent. */
    public static CropImageResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // A missing extra reads as null, so a result can hold neither a uri nor an error.
        return new CropImageResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class ActivityBuilder {
        private final Uri source;
        /**
         * Used when setGuidelines is never called.
         */
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Returns this, so calls chain as activity(uri).setGuidelines(...).start(activity).
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static class CropImageResult {
        private final Uri uri;
        private final Exception error;

        CropImageResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image ({@code file://} uri), or null on error. */
        public Uri getUri() {
            return uri;
        }

        /** The failure for result code 204, otherwise null. */
        public Exception getError() {
            return error;
        }
    }
}
