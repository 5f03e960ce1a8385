/*
 * Robolectric tests of the automatic cut. One test runs the whole screen on a picture and checks
 * the shown result before and after a brush stroke; the other calls Activity_ImageCutter.execute
 * directly on a small bitmap. The screen's cut finishes off the main thread, so awaitCut polls the
 * paint layout until a different ScaleImageView replaces the old one. Pixels are read at positions
 * relative to the result's size, so the checks do not depend on its pixel size.
 */
package com.syridor.scephoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syridor.scephoto.R;
import com.syridor.scephoto.ScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoCutTest {
    /**
     * Both colours are opaque, and results are compared to them exactly.
     */
    private static final int BG = 0xFF2040A0, SUBJECT = 0xFFE0C020;

    private static Bitmap filled(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void fill(Bitmap b, int x0, int y0, int x1, int y1, int color) {
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) b.setPixel(x, y, color);
    }

    /** Waits for the cut's worker thread and main looper until a new ScaleImageView shows. */
    private static Bitmap awaitCut(ViewGroup paint, View old) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Loops while the layout is empty or still holds old; passing null waits for any first
        // child. The 10 second deadline turns a cut that never ends into a failure instead of an
        // endless loop.
        while (paint.getChildCount() == 0 || paint.getChildAt(0) == old) {
            assertTrue("cut did not finish", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping lets the worker thread run, then idling the paused main looper delivers
            // what it posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return ((ScaleImageView) paint.getChildAt(0)).getBitmap();
    }

    private static int alpha(Bitmap b, double rx, double ry) {
        // The unsigned shift leaves only the alpha byte, 0 to 255, where a signed shift would give
        // -1 for opaque pixels; rx 0.07 on a 200 wide bitmap reads column 14.
        return b.getPixel((int) (rx * b.getWidth()), (int) (ry * b.getHeight())) >>> 24;
    }

    /** The auto cut shows the square and clears the background; a stroke on the background keeps it. */
    @Test
    public void autoCutShowsSubjectAndStrokeKeepsMarkedBackground() throws Exception {
        Bitmap picture = filled(200, BG);
        fill(picture, 40, 40, 160, 160, SUBJECT);
        // The picture reaches the screen through this static field rather than the intent, so it
        // is set before the activity is built.
        Activity_Util.CropBit = picture;
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectionActivity.class).putExtra("Auto_crop", 0)).setup().get();
        ViewGroup paint = activity.findViewById(R.id.paintlayout);
        Bitmap cut = awaitCut(paint, null);
        // The square spans 40 to 160 of 200, so the centre is subject while points 7% and 95%
        // across lie in the background.
        assertEquals(SUBJECT, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(0, alpha(cut, 0.07, 0.5));
        assertEquals(0, alpha(cut, 0.95, 0.95));

        View brush = activity.findViewById(R.id.id_brusview);
        float side = Math.min(brush.getWidth(), brush.getHeight());
        // Maps the relative point (0.07, 0.5) into a square of side min(width, height) centred in
        // the brush view, the same point the first cut cleared.
        float x = (brush.getWidth() - side) / 2 + 0.07f * side, y = (brush.getHeight() - side) / 2 + 0.5f * side;
        long t = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The stroke is down, a one pixel move and up on the cleared background; its end starts a
        // new cut, seen by the first child changing.
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + 2, 0));
        Bitmap recut = awaitCut(paint, paint.getChildAt(0));
        assertEquals(BG, recut.getPixel((int) (0.07 * recut.getWidth()), recut.getHeight() / 2));
        assertEquals(0, alpha(recut, 0.95, 0.95));
    }

    /** Cutter rule: border-connected background within tolerance (any border colour) is cleared, enclosed holes and points' neighbourhoods stay. */
    @Test
    public void cutterClearsBorderConnectedBackgroundOnly() {
        Bitmap b = filled(30, BG);
        // The right half gets another colour that also touches the border, so it must be cleared
        // like BG.
        fill(b, 15, 0, 30, 30, 0xFFA0A0A0);
        fill(b, 10, 10, 20, 20, SUBJECT);
        // A 2 x 2 BG hole enclosed by the subject, kept although it matches BG.
        fill(b, 14, 14, 16, 16, BG);
        // One pixel near BG inside the left half, cleared as within tolerance.
        b.setPixel(3, 3, 0xFF2040BE);
        Bitmap mask = new Activity_ImageCutter().execute(b, Collections.<PointF>emptySet());
        // (3,3) is that near-BG pixel, (0,0) and (4,24) left background and (25,25) the right
        // half; (12,12) and (18,18) are subject and (14,14) the hole.
        int[][] clear = {{3, 3}, {0, 0}, {25, 25}, {4, 24}}, kept = {{12, 12}, {18, 18}, {14, 14}};
        for (int[] p : clear) assertEquals(0, mask.getPixel(p[0], p[1]) >>> 24);
        for (int[] p : kept) assertEquals(0xFF, mask.getPixel(p[0], p[1]) >>> 24);

        // Marking (4,24) keeps it and the pixel 3 to its right, while (4,12), 12 pixels away, is
        // still cleared.
        mask = new Activity_ImageCutter().execute(b, Collections.singleton(new PointF(4, 24)));
        assertEquals(0xFF, mask.getPixel(4, 24) >>> 24);
        assertEquals(0xFF, mask.getPixel(7, 24) >>> 24);
        assertEquals(0, mask.getPixel(4, 12) >>> 24);
    }
}
