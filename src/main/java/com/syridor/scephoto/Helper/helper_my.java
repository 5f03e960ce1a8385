package com.syridor.scephoto.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/** Small helpers shared by the screens. */
public class helper_my {
    /** Has the media scanner scan the file or folder, so the gallery shows what was saved. */
    public static void refreshGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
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
