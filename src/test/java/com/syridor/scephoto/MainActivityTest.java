/*
 * Sends a picked picture through both launcher buttons and checks the ImageSelectionActivity
 * intent each one starts. pickThrough clicks a button, answers the ACTION_PICK with a URI and
 * returns the next started intent. writePng saves a bitmap into the app cache as a PNG and returns
 * its file URI; other tests use it for their input pictures.
 */
package com.syridor.scephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syridor.scephoto.Activity.Activity_Util;
import com.syridor.scephoto.Activity.ImageSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Picks a picture through the launcher's button and returns what the launcher started next. */
    static Intent pickThrough(int buttonId, Uri picture) {
        // A new launcher is set up on every call, so the two picks do not share state.
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        launcher.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        return shadow.getNextStartedActivity();
    }

    /**
     * The file sits in the app's cache directory under the given name, so a repeated name
     * overwrites the earlier file. PNG is lossless, so a decode returns the same pixels.
     */
    public static Uri writePng(Bitmap bitmap, String name) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void bothButtonsOpenTheCuttingScreenWithThePickedPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // An opaque colour survives the PNG round trip, so the pixel check can compare it exactly.
        picture.eraseColor(0xFF336699);
        Uri uri = writePng(picture, "picked.png");

        Intent manual = pickThrough(R.id.manual_cut, uri);
        assertEquals(ImageSelectionActivity.class.getName(), manual.getComponent().getClassName());
        // The default of 2 matches neither 0 nor 1, so a missing extra fails instead of passing by
        // chance.
        assertEquals(1, manual.getIntExtra("manual_crop", 2));
        assertEquals(uri.toString(), manual.getStringExtra("image_Uri"));

        // CropBit is static. Clearing it first proves the auto path is what decoded the 40x30
        // picture into it.
        Activity_Util.CropBit = null;
        Intent auto = pickThrough(R.id.auto_cut, uri);
        assertEquals(ImageSelectionActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals(0, auto.getIntExtra("Auto_crop", 2));
        assertNotNull(Activity_Util.CropBit);
        assertEquals(40, Activity_Util.CropBit.getWidth());
        assertEquals(0xFF336699, Activity_Util.CropBit.getPixel(5, 5));
    }
}
