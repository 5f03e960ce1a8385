package com.syridor.scephoto.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Small helpers shared by the screens. */
public class helper_my {
    /** Has the media scanner scan the file or folder, so the gallery shows what was saved. */
    public static void refreshGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Writes the bitmap to the file as a PNG. When the file cannot be opened or written, the error
     * is printed, a toast tells the user, and false is returned.
     */
    public static boolean writePng(Context context, Bitmap bitmap, File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("the image could not be written");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Adds a saved image's row to the media store. From Android 10 the store refuses rows that
     * name their file path; the file is kept and the scan of refreshGallery still finds it.
     */
    public static void addToMediaStore(Context context, ContentValues values) {
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            Log.w("helper_my", "media store refused " + values, e);
        }
    }
}
