/*
 * Opens the image editor over a 100x60 picture and checks how its top picture follows touches, the
 * flip button, the permission request and back dialog, and the offline message. The open and touch
 * helpers are shared with the other editor tests. The gesture tests read the top view's image
 * matrix after each event.
 */
package com.syridor.scephoto;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    /**
     * The ACTION_POINTER_DOWN code with pointer index 1 packed in by the index shift, which
     * signals a second finger landing.
     */
    static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    public static ActivityController<ImageEditActivity> open() throws Exception {
        // stickerSelected is static and lives beyond any one activity, so it is reset before each
        // editor opens.
        ImageEditActivity.stickerSelected = false;
        Uri picture = MainActivityTest.writePng(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), "edit.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("imageToShare-uri", picture.toString());
        var controller = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        // The looper is idled so that posted layout work has set sizes and the initial matrix
        // before callers read them.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Builds one event with one pointer per (x, y) pair, with ids 0..n-1 and pressure 1. An odd
     * trailing value is dropped by the integer division. Returns whether the view consumed the
     * event.
     */
    public static boolean touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        var properties = new MotionEvent.PointerProperties[n];
        var coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Both down time and event time are 0. Precision is 1, and the source is the touchscreen,
        // so gesture code sees an ordinary finger event.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Copies the image matrix's nine values so they can be indexed with the Matrix constants.
     */
    private static float[] matrix(ImageView view) {
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m;
    }

    /** Square canvas, img_1 background, picture centred at 0.8; one finger moves, a twist rotates, a pinch scales up to 10. */
    @Test
    public void editorOpensCentredAndFollowsMoveTwistAndPinch() throws Exception {
        var activity = open().get();
        View canvas = activity.findViewById(R.id.rootRelative1);
        assertEquals(320, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(R.drawable.img_1, shadowOf(activity.findViewById(R.id.bottom).getBackground()).getCreatedFromResId());
        ImageView top = activity.findViewById(R.id.top);
        float[] m = matrix(top);
        // The 100x60 picture is scaled to 0.8, giving 80x48, and centred in a 100x60 area:
        // (100-80)/2 = 10 and (60-48)/2 = 6.
        assertEquals(0.8f, m[Matrix.MSCALE_X], 1e-4);
        assertEquals(10, m[Matrix.MTRANS_X], 1e-3);
        assertEquals(6, m[Matrix.MTRANS_Y], 1e-3);

        // One finger moves by (20, 15), so the translation goes from (10, 6) to (30, 21).
        touch(top, ACTION_DOWN, 50, 30);
        touch(top, ACTION_MOVE, 70, 45);
        m = matrix(top);
        assertEquals(30, m[Matrix.MTRANS_X], 1e-3);
        assertEquals(21, m[Matrix.MTRANS_Y], 1e-3);

        // The two fingers start 200 apart on a horizontal line. They move to a vector of (173.2,
        // 100), which is about 200 long at atan(100/173.2) = 30°. The result is a pure rotation,
        // read back with atan2(skewY, scaleX).
        touch(top, ACTION_DOWN, 60, 160);
        touch(top, DOWN2, 60, 160, 260, 160);
        touch(top, ACTION_MOVE, 73.4f, 110, 246.6f, 210);
        m = matrix(top);
        assertEquals(30, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.1);

        // A fresh pinch widens the finger gap from 200 to 240 to 300, and the scale, read as
        // hypot(scaleX, skewY) to remove the rotation, must then be 1.
        touch(top, ACTION_DOWN, 60, 160);
        touch(top, DOWN2, 60, 160, 260, 160);
        touch(top, ACTION_MOVE, 40, 160, 280, 160);
        touch(top, ACTION_MOVE, 10, 160, 310, 160);
        m = matrix(top);
        assertEquals(1, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 1e-3);
        // A 6000 px gap would scale far past the limit, so the scale must stop at 10.
        touch(top, ACTION_MOVE, -2840, 160, 3160, 160);
        m = matrix(top);
        assertEquals(10, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 1e-3);
    }

    /** Move rule: a second finger landing or lifting does not make the picture jump. */
    @Test
    public void fingerCountChangesDoNotJump() throws Exception {
        ImageView top = open().get().findViewById(R.id.top);
        // The starting X translation is 10. Both fingers move by 10, so the midpoint moves 10 and
        // X becomes 20.
        touch(top, ACTION_DOWN, 100, 100);
        touch(top, DOWN2, 100, 100, 200, 100);
        touch(top, ACTION_MOVE, 110, 100, 210, 100);
        assertEquals(20, matrix(top)[Matrix.MTRANS_X], 1e-3);
        // The second finger lifts, and the next one-finger move of 10 must add exactly 10, giving
        // 30. No jump may occur when the reference point switches.
        touch(top, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 100, 210, 100);
        touch(top, ACTION_MOVE, 120, 100);
        assertEquals(30, matrix(top)[Matrix.MTRANS_X], 1e-3);
    }

    /** Flip shows the picture mirrored left-right (legacy graphics keep the matrix, not the pixels), a second press the original. */
    @Test
    public void flipMirrorsAndRestores() throws Exception {
        var activity = open().get();
        ImageView top = activity.findViewById(R.id.top);
        // Robolectric's legacy graphics record the source bitmap and matrix instead of pixels.
        // Mapping the corner (100, 60) to (-100, 60) shows the matrix is an X mirror of
        // originalBitmap.
        activity.findViewById(R.id.flip).performClick();
        Bitmap shown = ((BitmapDrawable) top.getDrawable()).getBitmap();
        assertSame(activity.originalBitmap, shadowOf(shown).getCreatedFromBitmap());
        float[] corner = {100, 60};
        shadowOf(shown).getCreatedFromMatrix().mapPoints(corner);
        assertArrayEquals(new float[]{-100, 60}, corner, 1e-3f);
        activity.findViewById(R.id.flip).performClick();
        // A second flip must show the originalBitmap instance itself again.
        assertSame(activity.originalBitmap, ((BitmapDrawable) top.getDrawable()).getBitmap());
    }

    /** Storage permission asked at start, picUri kept over a recreate, back (button, key) asks: No stays, Yes leaves. */
    @Test
    public void backAsksPermissionsAskedPicUriKept() throws Exception {
        var controller = open();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        Uri uri = Uri.parse("file:///pic.png");
        // picUri is set, then the activity is recreated. The new instance returned must hold the
        // same URI.
        controller.get().picUri = uri;
        var activity = controller.recreate().get();
        assertEquals(uri, activity.picUri);

        activity.findViewById(R.id.backButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing No closes the dialog and leaves the editor open. The back key, down then up,
        // must show the dialog again, and Yes finishes the editor.
        dialog.findViewById(R.id.dialogButton_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Without network, backgrounds and stickers each show a "No internet connection" snackbar, no list. */
    @Test
    public void noNetworkShowsSnackbarInsteadOfLists() throws Exception {
        var activity = open().get();
        // A null active network makes the editor's connectivity check see no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View shown = null;
        for (int button : new int[]{R.id.background_image, R.id.stickers}) {
            activity.findViewById(button).performClick();
            // One second of looper time lets the snackbar appear. Each button must produce a new
            // snackbar view, not reuse the last one.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            View previous = shown;
            shown = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("No internet connection", ((TextView) shown).getText().toString());
            assertNotSame(previous, shown);
        }
        // The background list never gets an adapter while offline.
        assertNull(((RecyclerView) activity.findViewById(R.id.img_recyclerview)).getAdapter());
    }
}
