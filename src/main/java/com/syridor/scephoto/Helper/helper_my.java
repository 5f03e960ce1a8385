package com.syridor.scephoto.Helper;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Small helpers shared by the screens. */
public class helper_my {
    /** Has the media scanner scan the file or folder, so the gallery shows what was saved. */
    public static void refreshGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
