/*
 * Drives the editor's save button and the share screen that follows, using Robolectric with the
 * main looper idled by hand. The saveThroughEditor helper runs the whole save path: it checks the
 * progress dialog, the PNG written into the pictures folder and its MediaStore insert, and returns
 * the intent that opens ShareImage. The share test feeds that intent into ShareImage, so it
 * depends on the helper having passed. The failure test blocks the folder and expects a toast and
 * no insert.
 */
package com.syridor.scephoto.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridor.scephoto.ImageEditActivity;
import com.syridor.scephoto.ImageEditActivityTest;
import com.syridor.scephoto.MainActivityTest;
import com.syridor.scephoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /** Saves the editor's canvas through its save button and returns the intent that opens ShareImage. */
    private static Intent saveThroughEditor() throws Exception {
        // A 60x40 blank picture is written to the cache as a PNG, and its file URI string is
        // passed under the extra the editor reads.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent().putExtra("imageToShare-uri", MainActivityTest.writePng(picture, "edit.png").toString());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Adding a text gives it a background. Save must clear that background before capturing,
        // so the handle frame does not end up in the PNG.
        editor.findViewById(R.id.add_On_text).performClick();
        assertNotNull(editor.textView.getBackground());
        editor.findViewById(R.id.save).performClick();
        assertNull(editor.textView.getBackground());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Running the tasks already posted shows the first progress step, 25%. Advancing three
        // more seconds of looper time closes the dialog and finishes the editor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.downloading)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), next.getComponent().getClassName());
        // The extra holds a file URI string, so its path leads straight to the written PNG.
        File saved = new File(Uri.parse(next.getStringExtra("imageToShare-uri")).getPath());
        File folder = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), editor.getString(R.string.foldername));
        assertEquals(folder, saved.getParentFile());
        // The name must be cut_out, then one or more digits, then .png.
        assertTrue(saved.getName().matches("cut_out\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG matches the canvas view's size, not the 60x40 source, so the composed canvas is
        // what was captured.
        assertEquals(editor.findViewById(R.id.rootRelative1).getWidth(), png.getWidth());
        assertEquals(editor.findViewById(R.id.rootRelative1).getHeight(), png.getHeight());
        // The first insert the shadow resolver recorded must target external images and carry the
        // saved file's absolute path as DATA.
        ShadowContentResolver.InsertStatement insert = shadowOf(editor.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        return next;
    }

    /** Save hides the handles, writes the canvas as a PNG, counts the progress up and opens ShareImage. */
    @Test
    public void saveWritesTheCanvasAndOpensTheShareScreen() throws Exception {
        // All the checks live in the helper so that the share test can reuse the same flow.
        saveThroughEditor();
    }

    /** When the picture folder can't take the file, nothing is registered and no success or share screen follows. */
    @Test
    public void failedSaveShowsNoSuccess() throws Exception {
        // This test opens the editor through the shared helper, which uses a 100x60 picture.
        ImageEditActivity editor = ImageEditActivityTest.open().get();
        File folder = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), editor.getString(R.string.foldername));
        // A plain file is created where the folder should go, so the folder cannot be made as a
        // directory and the write fails. createNewFile returns true only if nothing was there yet.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The toast reports the failure. With no insert and no finish, no success path has run.
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(editor.isFinishing());
    }

    /** The share screen shows the saved image and shares it through a FileProvider URI in a chooser. */
    @Test
    public void shareScreenShowsAndSharesTheSavedImage() throws Exception {
        // This test reuses the full save flow, so the saved file and the intent are real.
        Intent open = saveThroughEditor();
        File saved = new File(Uri.parse(open.getStringExtra("imageToShare-uri")).getPath());
        // ShareImage is built with the same intent the editor started.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, open).setup().get();
        // The preview's bitmap must have the width of the decoded saved file.
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_preview)).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(saved.getPath()).getWidth(), shown.getWidth());
        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button wraps an ACTION_SEND in a chooser. The inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI, not a file URI. Reading it back through the content
        // resolver must give exactly the saved file's bytes.
        assertEquals("content", stream.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }
}
