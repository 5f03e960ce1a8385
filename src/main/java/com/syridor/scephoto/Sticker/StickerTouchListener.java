package com.syridor.scephoto.Sticker;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.syridor.scephoto.ImageEditActivity;

/** Lets a text added from a category drag and select like the editor's other texts. */
public class StickerTouchListener implements View.OnTouchListener {
    private final ImageEditActivity activity;

    public StickerTouchListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return activity.onTextTouch(view, event);
    }
}
