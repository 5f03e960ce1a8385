/*
 * Exercises the editor's text layers on a fresh editor per test, opened over a 60x40 picture.
 * Texts come from the add-text button, which makes the new canvas child the editor's current
 * textView, or from a category result handed to onActivityResult. The local touch helper gives
 * each event a time offset from one shared down time, so drag and double-tap timing can be set.
 * The tests cover dragging, double-tap editing, the style tools, and the font picker's result
 * round trip.
 */
package com.syridor.scephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridor.scephoto.Sticker.StickerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {
    /**
     * A new editor is built before each test, so no text or style carries over from another test.
     */
    private ImageEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent().putExtra("imageToShare-uri", MainActivityTest.writePng(picture, "edit.png").toString());
        editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
    }

    /**
     * Adds a text and returns it. The new StickerTextView must be both the last canvas child and
     * the editor's textView, which the style tools act on.
     */
    private StickerTextView addText() {
        RelativeLayout canvas = editor.findViewById(R.id.rootRelative1);
        editor.findViewById(R.id.add_On_text).performClick();
        StickerTextView text = (StickerTextView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertSame(text, editor.textView);
        return text;
    }

    /**
     * Down time and event time come from one clock reading plus the time offset, so a sequence of
     * calls can space its events in milliseconds.
     */
    private static void touch(View v, long time, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + time, action, x, y, 0));
    }

    /** Dragging a text moves its margins by the finger's move, from its down point. */
    private static void assertDragMoves(View text) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        int left = params.leftMargin, top = params.topMargin;
        // A down at (20, 10) and a move to (35, 4) give a delta of (+15, -6). The margins must
        // shift by exactly that amount.
        touch(text, 0, MotionEvent.ACTION_DOWN, 20, 10);
        touch(text, 20, MotionEvent.ACTION_MOVE, 35, 4);
        params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        assertEquals(left + 15, params.leftMargin);
        assertEquals(top - 6, params.topMargin);
    }

    /** The added text drags, and a double tap opens the dialog whose update sets the trimmed text. */
    @Test
    public void addedTextDragsAndDoubleTapEditsIt() {
        StickerTextView text = addText();
        assertEquals("Double tap to Edit", text.getText().toString());
        assertNotNull(text.getBackground());
        assertDragMoves(text);
        // The drag ends at 1000 ms. A tap follows at 2000–2050 ms, and a second down comes at 2150
        // ms, 100 ms after that tap lifts, so the pair reads as a double tap.
        touch(text, 1000, MotionEvent.ACTION_UP, 35, 4);
        touch(text, 2000, MotionEvent.ACTION_DOWN, 30, 5);
        touch(text, 2050, MotionEvent.ACTION_UP, 30, 5);
        touch(text, 2150, MotionEvent.ACTION_DOWN, 30, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.textEdit_update);
        assertEquals("Double tap to Edit", edit.getText().toString());
        // The padding spaces must be trimmed when the update button sets the text.
        edit.setText("  Hello  ");
        dialog.findViewById(R.id.setText_inStickerView).performClick();
        assertEquals("Hello", text.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** Colour, alignment, bold and underline (both toggling back), size bar, shadow colour kept by the width bar and by a next text. */
    @Test
    public void textStyleToolsApplyToTheText() {
        StickerTextView text = addText();
        editor.findViewById(R.id.color3).performClick();
        assertEquals(Color.RED, text.getCurrentTextColor());
        // Each row pairs a button with the horizontal gravity it should set. The mask drops any
        // vertical gravity bits.
        int[][] aligns = {{R.id.leftAlign, Gravity.LEFT}, {R.id.center_align, Gravity.CENTER_HORIZONTAL}, {R.id.right_align, Gravity.RIGHT}};
        for (int[] align : aligns) {
            editor.findViewById(align[0]).performClick();
            assertEquals(align[1], text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        // Bold and underline each toggle, so a second press must restore the default typeface or
        // clear the flag.
        editor.findViewById(R.id.bold).performClick();
        assertSame(Typeface.DEFAULT_BOLD, text.getTypeface());
        editor.findViewById(R.id.bold).performClick();
        assertSame(Typeface.DEFAULT, text.getTypeface());
        editor.findViewById(R.id.underline).performClick();
        assertTrue((text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        editor.findViewById(R.id.underline).performClick();
        assertEquals(0, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        // seekBar is static on ImageEditActivity. Progress 40 must give 40 sp, so the expected
        // value is converted to pixels with the current display metrics.
        ImageEditActivity.seekBar.setProgress(40);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, editor.getResources().getDisplayMetrics());
        assertEquals(px, text.getTextSize(), 0.01f);
        editor.findViewById(R.id.shadow_color1).performClick();
        assertEquals(Color.GREEN, text.getShadowColor());
        // The width bar sets a radius of 7 and must keep the green shadow colour already chosen.
        ImageEditActivity.shadow_seekbar.setProgress(7);
        assertEquals(7f, text.getShadowRadius(), 0f);
        assertEquals(Color.GREEN, text.getShadowColor());
        // Adding a second text must leave the first text's shadow radius at 7.
        addText();
        assertEquals(7f, text.getShadowRadius(), 0f);
    }

    /** The font list returns position 3 with result 101, and the editor applies that font to the text. */
    @Test
    public void pickedFontAppliesToTheText() {
        StickerTextView text = addText();
        editor.findViewById(R.id.font_changing).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The font button opens FontCategory_withText for result with request code 102.
        assertEquals(102, request.requestCode);
        assertEquals(FontCategory_withText.class.getName(), request.intent.getComponent().getClassName());
        FontCategory_withText fonts = Robolectric.buildActivity(FontCategory_withText.class, request.intent).setup().get();
        // The font list is the first child of the content frame and holds 39 fonts.
        ListView list = (ListView) ((android.view.ViewGroup) fonts.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(39, list.getAdapter().getCount());
        // A click at position 3 sets result code 101 and finishes the list.
        list.performItemClick(null, 3, 3);
        assertEquals(101, shadowOf(fonts).getResultCode());
        assertTrue(fonts.isFinishing());
        Typeface arizonia = Typeface.createFromAsset(editor.getAssets(), "fonts/arizonia_regular_0.ttf");
        // The font is checked as not yet applied, so the later match must come from the delivered
        // result.
        assertNotEquals(arizonia, text.getTypeface());
        shadowOf(editor).receiveResult(request.intent, 101, shadowOf(fonts).getResultIntent());
        assertEquals(arizonia, text.getTypeface());
    }

    /** A category result adds its text, which drags through StickerTouchListener. */
    @Test
    public void categoryResultAddsADraggableText() {
        RelativeLayout canvas = editor.findViewById(R.id.rootRelative1);
        int before = canvas.getChildCount();
        // Request 1001 with a categoryData extra must append exactly one text at the old child
        // count, holding that string.
        editor.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("categoryData", "Happy day"));
        assertEquals(before + 1, canvas.getChildCount());
        TextView text = (TextView) canvas.getChildAt(before);
        assertEquals("Happy day", text.getText().toString());
        assertDragMoves(text);
    }
}
