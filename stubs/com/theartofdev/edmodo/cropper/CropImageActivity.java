package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the cropper's screen: with no cropping UI, it crops the source image at once to
 * the largest centred rectangle of the asked ratio, writes it to the app's cache and returns
 * RESULT_OK with its URI; a failure returns 204 with the error.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(request.getParcelableExtra(CropImage.SOURCE))) {
            Bitmap source = BitmapFactory.decodeStream(in);
            int width = source.getWidth(), height = source.getHeight();
            if (request.hasExtra(CropImage.RATIO_X)) {
                int ratioX = request.getIntExtra(CropImage.RATIO_X, 1), ratioY = request.getIntExtra(CropImage.RATIO_Y, 1);
                width = Math.min(width, source.getHeight() * ratioX / ratioY);
                height = width * ratioY / ratioX;
            }
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(204, result.putExtra(CropImage.ERROR, e));
        }
        finish();
    }
}
