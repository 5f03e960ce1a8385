package com.syridor.scephoto.Activity;

import android.graphics.Bitmap;

/** Bitmap scaling for the cutting screen. */
public class Activity_ImageUtil {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
