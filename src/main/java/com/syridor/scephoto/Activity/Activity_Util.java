package com.syridor.scephoto.Activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/** Shared state and bitmap helpers of the cutting screen. */
public class Activity_Util {
    /** The picture an auto cut works on; the launcher sets it before starting the cut. */
    public static Bitmap CropBit;

    /** A width given for a 1080 px wide design, scaled to this screen. */
    public static int w(int size) {
        return size * Resources.getSystem().getDisplayMetrics().widthPixels / 1080;
    }

    /** A height given for a 1920 px high design, scaled to this screen. */
    public static int h(int size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return size * metrics.heightPixels / 1920;
    }

    /** A copy of src with the alpha of mask, the mask scaled to src's size. */
    public static Bitmap getMask(Bitmap src, Bitmap mask) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height], alphas = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(mask, width, height, true).getPixels(alphas, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (alphas[i] & 0xFF000000) | (pixels[i] & 0x00FFFFFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The bitmap scaled to fit inside maxWidth x maxHeight, keeping its ratio. */
    public static Bitmap getBitmapResize(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Activity_ImageUtil.scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }
}
