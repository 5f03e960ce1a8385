package com.syridor.scephoto.Activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.Set;

/**
 * Cuts the subject out of an image: the background is the area a flood fill from the image border
 * reaches over similar colours; pixels near the given points count as subject and stop the fill.
 */
public class Activity_ImageCutter {
    private static final int TOLERANCE = 40;
    private static final int RADIUS = 5;
    private static volatile boolean initialized;

    /** There is no model to load; this only marks the cutter as ready. */
    public static void initialize(AssetManager assets, Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns an ARGB_8888 mask of the bitmap's size: opaque black on the subject, transparent on
     * the background. Each border pixel not yet reached starts a fill run with its own colour.
     */
    public Bitmap execute(Bitmap bitmap, Set<PointF> points) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // 0 = undecided, 1 = subject seed (blocks the fill), 2 = background
        byte[] state = new byte[w * h];
        for (PointF p : points) {
            int cx = (int) p.x, cy = (int) p.y;
            for (int y = Math.max(0, cy - RADIUS); y <= Math.min(h - 1, cy + RADIUS); y++) {
                for (int x = Math.max(0, cx - RADIUS); x <= Math.min(w - 1, cx + RADIUS); x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= RADIUS * RADIUS) {
                        state[y * w + x] = 1;
                    }
                }
            }
        }
        int[] stack = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int x = i % w, y = i / w;
            if (state[i] != 0 || (x != 0 && y != 0 && x != w - 1 && y != h - 1)) {
                continue;
            }
            int seed = px[i], top = 0;
            state[i] = 2;
            stack[top++] = i;
            while (top > 0) {
                int p = stack[--top], px0 = p % w, py0 = p / w;
                if (px0 > 0) top = visit(p - 1, seed, px, state, stack, top);
                if (px0 < w - 1) top = visit(p + 1, seed, px, state, stack, top);
                if (py0 > 0) top = visit(p - w, seed, px, state, stack, top);
                if (py0 < h - 1) top = visit(p + w, seed, px, state, stack, top);
            }
        }
        int[] mask = new int[w * h];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = state[i] == 2 ? 0 : 0xFF000000;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(mask, 0, w, 0, 0, w, h);
        return out;
    }

    /** Marks q as background and pushes it if it is undecided and close to the seed colour. */
    private static int visit(int q, int seed, int[] px, byte[] state, int[] stack, int top) {
        if (state[q] == 0 && close(px[q], seed)) {
            state[q] = 2;
            stack[top++] = q;
        }
        return top;
    }

    private static boolean close(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }
}
