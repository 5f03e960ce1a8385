/*
 * Robolectric tests of the manual cut screen. Each test starts it through open with manual_crop
 * set and a PNG file URI, drives it with clicks and touches on its ScaleImageView, and reads that
 * view's bitmap. Touches use view coordinates while pixel checks use bitmap coordinates: a 320 x
 * 200 picture sits 50 below the view's top, and with the default offset a tap at view y 250 erases
 * bitmap row 50.
 */
package com.syridor.scephoto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syridor.scephoto.ImageEditActivity;
import com.syridor.scephoto.ImageEditActivityTest;
import com.syridor.scephoto.MainActivityTest;
import com.syridor.scephoto.R;
import com.syridor.scephoto.ScaleImageView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {
    private static final int BG = 0xFF2080C0, SHAPE = 0xFFC02020;
    private ImageSelectionActivity a;

    private static Bitmap picture(int w, int h, int color) {
        Bitmap p = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        p.eraseColor(color);
        return p;
    }

    /** Starts the screen as the launcher's manual cut does; a 320 x 200 picture sits at scale 1, top 50 in the 320 x 300 view. */
    private void open(Bitmap p) throws Exception {
        // writePng stores the bitmap in a file, and its string form is passed as the image_Uri
        // extra.
        open(MainActivityTest.writePng(p, "pick.png").toString());
    }

    private void open(String uri) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageSelectionActivity.class).putExtra("manual_crop", 1);
        // A null uri leaves image_Uri out of the intent entirely. Each call replaces a, so later
        // checks see only the newest screen.
        a = Robolectric.buildActivity(ImageSelectionActivity.class, uri == null ? i : i.putExtra("image_Uri", uri)).setup().get();
    }

    private void click(int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, which is why the two-finger calls below pass four
        // values.
        ImageEditActivityTest.touch(a.imageview, action, xy);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int px(int x, int y) {
        return a.imageview.getBitmap().getPixel(x, y);
    }

    /**
     * Fills from (l, t) up to but not including (r, bo) with one array written row by row, stride
     * r - l.
     */
    private static void fill(Bitmap b, int c, int l, int t, int r, int bo) {
        int[] p = new int[(r - l) * (bo - t)];
        Arrays.fill(p, c);
        b.setPixels(p, 0, r - l, l, t, r - l, bo - t);
    }

    /** The picked picture shows in a ScaleImageView in paintlayout, no ad loads; without image_Uri or with an unreadable file a toast and the screen closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void manualCutShowsPickedPictureOrToastsWithoutIt() throws Exception {
        open(picture(320, 200, BG));
        ViewGroup paint = a.findViewById(R.id.paintlayout);
        assertSame(a.imageview, paint.getChildAt(0));
        assertEquals(320, a.imageview.getWidth());
        assertEquals(BG, px(10, 190));
        assertNull(a.interstitialAd);

        // Casting null to String selects open(String), so the intent carries no image_Uri.
        open((String) null);
        assertEquals("selected image is null", ShadowToast.getTextOfLatestToast());
        assertNull(a.imageview);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.paintlayout)).getChildCount());
        assertTrue(a.isFinishing());
        File junk = new File(a.getCacheDir(), "junk.png");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        open(Uri.fromFile(junk).toString());
        assertTrue(a.isFinishing());

        // Registers Picasso's provider, which gives Picasso its context, before the missing-file
        // case.
        Robolectric.setupContentProvider(PicassoProvider.class);
        open(Uri.fromFile(new File(a.getCacheDir(), "gone.png")).toString());
        assertEquals("file not found imageselecytion", ShadowToast.getTextOfLatestToast());
        assertNull(a.imageview);
        assertTrue(a.isFinishing());
    }

    /** In zoom mode one finger pans (a later erase lands shifted), two fingers pinch-zoom. */
    @Test
    public void zoomModePansAndPinches() throws Exception {
        open(picture(320, 200, BG));
        // After draw, a one-finger drag 40 to the right moves the picture instead of erasing;
        // after zoom, the tap erases.
        click(R.id.draw);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 140, 150);
        touch(MotionEvent.ACTION_UP, 140, 150);
        click(R.id.zoom);
        tap(200, 250);
        // The 40 pixel pan shifts the tap at view x 200 onto bitmap x 160, so x 200 stays BG.
        assertEquals(0, px(160, 50) >>> 24);
        assertEquals(BG, px(200, 50));

        click(R.id.draw);
        touch(MotionEvent.ACTION_DOWN, 60, 150);
        // POINTER_DOWN, with pointer index 1 shifted into the action, adds a second finger 200
        // away.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 150, 260, 150);
        touch(MotionEvent.ACTION_MOVE, 40, 150, 280, 150);
        touch(MotionEvent.ACTION_MOVE, 0, 150, 320, 150);
        Field zoom = ScaleImageView.class.getDeclaredField("zoom");
        zoom.setAccessible(true);
        // The finger gap goes 240 then 320, and the expected zoom is 320 / 240, about 1.33, so the
        // scale is measured from the first move's gap and not the 200 at pointer down.
        assertEquals(320f / 240, zoom.getFloat(a.imageview), 0.01);
    }

    /** The brush panel's size and offset bars set the circle a drag erases above the finger. */
    @Test
    public void eraseDragClearsBrushCircleAtOffset() throws Exception {
        open(picture(320, 200, BG));
        click(R.id.brush);
        // 0 is View.VISIBLE: the brush button shows the size and offset bars.
        assertEquals(0, a.findViewById(R.id.seekbar_layout).getVisibility());
        ((SeekBar) a.findViewById(R.id.seek)).setProgress(20);
        ((SeekBar) a.findViewById(R.id.seek_distance)).setProgress(50);
        // The drag runs along view row 250, which is bitmap row 200, from x 100 to 200.
        touch(MotionEvent.ACTION_DOWN, 100, 250);
        touch(MotionEvent.ACTION_MOVE, 200, 250);
        touch(MotionEvent.ACTION_UP, 200, 250);
        // With offset bar 50 the cleared line is bitmap row 100, 100 above the finger. Rows 100
        // and 85 clear while 123 and 190 stay, so the circle for size 20 reaches at least 15 above
        // the line and less than 23 below; column 230, 30 past the end, stays.
        assertEquals(0, px(150, 100) >>> 24);
        assertEquals(0, px(150, 85) >>> 24);
        assertEquals(BG, px(150, 123));
        assertEquals(BG, px(150, 190));
        assertEquals(BG, px(230, 100));
    }

    /** A tap clears the connected area within the bar's threshold; other colours and enclosed areas stay. */
    @Test
    public void autoEraseClearsConnectedSimilarColour() throws Exception {
        Bitmap p = picture(320, 200, BG);
        // The left strip is cleared with the BG area and the right strip kept, so only the left
        // lies within threshold 10.
        fill(p, 0xFF2888C8, 0, 0, 60, 200);
        fill(p, 0xFF3090D0, 260, 0, 320, 200);
        fill(p, SHAPE, 120, 60, 200, 140);
        // BG enclosed by SHAPE has the same colour but is not connected, so it stays.
        fill(p, BG, 150, 90, 170, 110);
        open(p);
        click(R.id.auto_eraseic);
        assertEquals(0, a.findViewById(R.id.Threshold_layout).getVisibility());
        ((SeekBar) a.findViewById(R.id.seek_thresold)).setProgress(10);
        tap(100, 240);
        for (int[] q : new int[][]{{100, 40}, {100, 190}, {30, 100}}) assertEquals(0, px(q[0], q[1]) >>> 24);
        assertEquals(0xFF3090D0, px(290, 100));
        assertEquals(SHAPE, px(130, 100));
        assertEquals(BG, px(160, 100));
    }

    /** Undo and redo step back and forth through two erase strokes. */
    @Test
    public void undoRedoStepThroughErases() throws Exception {
        open(picture(320, 200, BG));
        click(R.id.zoom);
        // In zoom mode each tap erases: these clear bitmap row 50 at x 60 and then at x 260.
        tap(60, 250);
        tap(260, 250);
        // Each row gives the expected alpha at x 60 and x 260: both erased; one undo restores 260;
        // a second undo restores 60; the first redo erases 60 again and the second erases 260.
        int[][] steps = {{0, 0}, {0, 0xFF}, {0xFF, 0xFF}, {0, 0xFF}, {0, 0}};
        int[] buttons = {R.id.undo, R.id.undo, R.id.redo, R.id.redo};
        for (int s = 0; s < steps.length; s++) {
            assertEquals(steps[s][0], px(60, 50) >>> 24);
            assertEquals(steps[s][1], px(260, 50) >>> 24);
            // Checks come before each click, so the last row is checked after the second redo with
            // no further click.
            if (s < buttons.length) click(buttons[s]);
        }
    }

    /** Save writes cut_out_N.png in Pictures/Temp at the source size with the erase, inserts it, opens the editor. */
    @Test
    public void saveWritesPngAndOpensEditor() throws Exception {
        open(picture(640, 400, BG));
        // The 640 x 400 source is shown at half size, 320 wide.
        assertEquals(320, a.imageview.getBitmap().getWidth());
        click(R.id.zoom);
        // The tap clears shown point (160, 50), which is source point (320, 100); source row 300
        // lies outside it and stays BG.
        tap(160, 250);
        click(R.id.save);
        // Idles the main looper so the save's posted steps run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        File f = new File(Uri.parse(next.getStringExtra("imageToShare-uri")).getPath());
        assertEquals(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Temp"), f.getParentFile());
        assertTrue(f.getName(), f.getName().matches("cut_out_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(f.getPath());
        assertEquals(640, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(0, saved.getPixel(320, 100) >>> 24);
        assertEquals(BG, saved.getPixel(320, 300));
        List<ShadowContentResolver.InsertStatement> ins = shadowOf(a.getContentResolver()).getInsertStatements();
        // The newest insert goes to external images, and its _data column holds the saved file's
        // absolute path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ins.get(ins.size() - 1).getUri());
        assertEquals(f.getAbsolutePath(), ins.get(ins.size() - 1).getContentValues().getAsString("_data"));
    }

    /** Back button and back key open the confirm dialog; No stays, Yes finishes. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open(picture(320, 200, BG));
        click(R.id.back);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialogButton_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertNotSame(d, d2);
        assertTrue(d2.isShowing());
        assertFalse(a.isFinishing());
        d2.findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(a.isFinishing());
    }

    /** Rule of the auto cut's result size: getBitmapResize fits 1080 x 1080 keeping the ratio, up and down. */
    @Test
    public void bitmapResizeKeepsRatio() {
        // 300 x 150 scales by 3.6 to 1080 x 540, and 1000 x 2000 by 0.54 to 540 x 1080: the longer
        // side meets 1080 and the ratio stays.
        Bitmap up = Activity_Util.getBitmapResize(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888), 1080, 1080);
        Bitmap down = Activity_Util.getBitmapResize(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 1080, 1080);
        assertEquals(Arrays.asList(1080, 540, 540, 1080), Arrays.asList(up.getWidth(), up.getHeight(), down.getWidth(), down.getHeight()));
    }
}
