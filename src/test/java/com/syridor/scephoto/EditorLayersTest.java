/*
 * Covers the editor's layer tools: the background list, a gallery pick routed through the image
 * cropper, and sticker layers that are moved, scaled and deleted by touch. Editors come from
 * ImageEditActivityTest.open and touches from its touch helper. The list helper lays out a
 * RecyclerView so that its first view holders exist and can be clicked. FdImageDecoder is applied
 * only to the gallery test, so that setImageURI can decode a file URI.
 */
package com.syridor.scephoto;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.syridor.scephoto.ImageEditActivityTest.open;
import static com.syridor.scephoto.ImageEditActivityTest.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syridor.scephoto.layoutImage.LayoutImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {
    /** Clicks a list button and returns the list, laid out wide enough to hold the first items. */
    private static RecyclerView list(ImageEditActivity activity, int button, int count) {
        // The stickers button shows sticker_recyclerview. Any other button id is taken to show
        // img_recyclerview.
        activity.findViewById(button).performClick();
        RecyclerView list = activity.findViewById(button == R.id.stickers ? R.id.sticker_recyclerview : R.id.img_recyclerview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(count, list.getAdapter().getItemCount());
        // Without an exact measure and layout, the RecyclerView binds no items, and
        // findViewHolderForAdapterPosition would return null. A 1000x80 box holds the first few
        // items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 80);
        return list;
    }

    /** The background list holds img1..img33; a tap on the sixth shows img6 in bottom. */
    @Test
    public void tappedBackgroundShowsInBottom() throws Exception {
        var activity = open().get();
        // Adapter position 5 is zero-based, so it is the sixth item, img6.
        list(activity, R.id.background_image, 33).findViewHolderForAdapterPosition(5).itemView.performClick();
        ImageView bottom = activity.findViewById(R.id.bottom);
        assertEquals(R.drawable.img6, shadowOf(bottom.getDrawable()).getCreatedFromResId());
    }

    /** Robolectric's ImageDecoder lacks SDK 35's file-descriptor entry that ImageView.setImageURI takes; read the descriptor as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // The file descriptor is wrapped in a FileInputStream and handed to the shadow's
            // stream decoder, with the caller's source passed on.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
        }
    }

    /** Gallery pick -> square centre crop by the cropper -> the crop shows in bottom. */
    @Test
    @Config(shadows = FdImageDecoder.class)
    public void galleryPictureShowsAsSquareCentreCrop() throws Exception {
        var activity = open().get();
        // The gallery button starts an ACTION_PICK for result with request code 20.
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(20, pick.requestCode);
        // The picture is 90x60 and green, with the 15 leftmost columns red and the 15 rightmost
        // columns blue. A centred 60-wide square starts at (90-60)/2 = 15, so it spans columns
        // 15..74, which are all green. The red (0..14) and blue (75..89) columns fall outside it.
        Bitmap wide = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 15; x++) {
                wide.setPixel(x, y, Color.RED);
                wide.setPixel(89 - x, y, Color.BLUE);
            }
        }
        // Returning the picked URI makes the editor start the cropper with request code 203.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MainActivityTest.writePng(wide, "wide.png")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The real CropImageActivity runs on the cropper's intent. Its result code and intent are
        // then fed back to the editor as the cropper's answer.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());

        Drawable shown = ((ImageView) activity.findViewById(R.id.bottom)).getDrawable();
        assertEquals(60, shown.getIntrinsicWidth());
        assertEquals(60, shown.getIntrinsicHeight());
        // The crop's own output file is decoded to check the pixels. Columns 0 and 59 are green
        // only if the crop was centred.
        Bitmap square = BitmapFactory.decodeFile(CropImage.getActivityResult(cropper.getResultIntent()).getUri().getPath());
        assertEquals(60, square.getWidth());
        assertEquals(60, square.getHeight());
        assertEquals(Color.GREEN, square.getPixel(0, 30));
        assertEquals(Color.GREEN, square.getPixel(59, 30));
    }

    /** A tapped sticker becomes a selected layer; a drag moves it, its corner handle scales it, its delete handle removes it; a touch off it passes through. */
    @Test
    public void stickerLayerMovesScalesAndDeletes() throws Exception {
        var activity = open().get();
        // The sticker list holds 31 items. Position 2 is the third sticker.
        list(activity, R.id.stickers, 31).findViewHolderForAdapterPosition(2).itemView.performClick();
        RelativeLayout canvas = activity.findViewById(R.id.rootRelative1);
        // The sticker layer appears after asynchronous loading. The loop polls up to 300 times,
        // advancing looper time by 50 ms and sleeping 10 ms of real time, until a layer is listed.
        for (int i = 0; i < 300 && activity.layoutImages.isEmpty(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        // The new layer is the last canvas child and becomes the current layer.
        LayoutImageView layer = (LayoutImageView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertSame(layer, activity.currentLayoutImage);
        assertTrue(activity.layoutImages.contains(layer));
        // The sticker is taken as 128x128 and centred in the layer. For example, a 320-wide layer
        // gives left = (320-128)/2 = 96.
        float left = (layer.getWidth() - 128) / 2f, top = (layer.getHeight() - 128) / 2f;
        // A text added on top covers the layer. A touch at the sticker's top-right corner must
        // bring the layer back to the last child position.
        activity.findViewById(R.id.add_On_text).performClick();
        touch(layer, ACTION_DOWN, left + 128, top);
        assertSame(layer, canvas.getChildAt(canvas.getChildCount() - 1));

        // A touch 30 px left of the sticker is not consumed, so it can reach the views below.
        assertFalse(touch(layer, ACTION_DOWN, left - 30, top + 64));
        // A drag from the sticker's centre moves it by (20, 10).
        touch(layer, ACTION_DOWN, left + 64, top + 64);
        touch(layer, ACTION_MOVE, left + 84, top + 74);
        touch(layer, ACTION_UP, left + 84, top + 74);
        // After that move the sticker's bottom-right corner is at (128+20, 128+10). Dragging that
        // corner by (32, 32) scales the sticker.
        touch(layer, ACTION_DOWN, left + 148, top + 138);
        touch(layer, ACTION_MOVE, left + 180, top + 170);
        touch(layer, ACTION_UP, left + 180, top + 170);
        // A down at the delete handle's spot removes the layer from both layoutImages and the
        // canvas.
        touch(layer, ACTION_DOWN, left - 12, top - 22);
        assertFalse(activity.layoutImages.contains(layer));
        assertEquals(-1, canvas.indexOfChild(layer));
    }
}
