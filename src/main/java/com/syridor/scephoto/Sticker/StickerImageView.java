package com.syridor.scephoto.Sticker;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.syridor.scephoto.R;

/** An image sticker on the editor's canvas, whose frame can be hidden. */
public class StickerImageView extends AppCompatImageView {
    public StickerImageView(Context context) {
        super(context);
    }

    /** Hides or shows the frame around the sticker. */
    public void setControlItemsHidden(boolean hidden) {
        setBackgroundResource(hidden ? 0 : R.drawable.sticker_frame);
    }
}
