package com.syridor.scephoto.Sticker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.syridor.scephoto.R;

/** A text on the editor's canvas: its style is set by the editor's text tools. */
public class StickerTextView extends AppCompatTextView {
    private Typeface fontType;

    public StickerTextView(Context context) {
        super(context);
    }

    public void setShadowColor(int color, int width) {
        setShadowLayer(width, 0, 0, color);
    }

    public int getShadowWidth() {
        return (int) getShadowRadius();
    }

    /** Hides or shows the frame around the text. */
    public void setControlItemsHidden(boolean hidden) {
        setBackgroundResource(hidden ? 0 : R.drawable.sticker_frame);
    }

    public void setFontType(Typeface typeface) {
        fontType = typeface;
        setTypeface(typeface);
    }

    public Typeface getFontType() {
        return fontType;
    }

    public void setText_Allignment(int gravity) {
        setGravity(gravity);
    }

    /** Turns the underline on, or off when it is on. */
    public void setUnderline() {
        setPaintFlags(getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
    }
}
