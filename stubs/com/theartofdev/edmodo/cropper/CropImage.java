package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the image cropper library: {@link #activity(Uri)} builds the request that starts
 * {@link CropImageActivity}, which crops the image around its centre to the asked aspect ratio.
 */
public class CropImage {
    static final String SOURCE = "source", RATIO_X = "ratio_x", RATIO_Y = "ratio_y", RESULT = "result", ERROR = "error";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The outcome that CropImageActivity put in its result intent; null without one. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(RESULT), (Exception) data.getSerializableExtra(ERROR));
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.putExtra(SOURCE, uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setScaleType(CropImageView.ScaleType scaleType) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            intent.putExtra(RATIO_X, x).putExtra(RATIO_Y, y);
            return this;
        }

        /** Without a fixed ratio the whole image is kept. */
        public ActivityBuilder setFixAspectRatio(boolean fixed) {
            if (!fixed) {
                intent.removeExtra(RATIO_X);
            }
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), 203);
        }
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
