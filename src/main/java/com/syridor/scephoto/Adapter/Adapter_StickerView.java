package com.syridor.scephoto.Adapter;

import com.syridor.scephoto.ImageEditActivity;
import com.syridor.scephoto.Sticker.Stickermodel;

import java.util.ArrayList;

/**
 * The editor's stickers, from drawables; a tap adds that sticker to the canvas. The names in the
 * "sticker" assets folder are not shown.
 */
public class Adapter_StickerView extends ImageListAdapter {
    private final ImageEditActivity activity;
    private final ArrayList<Stickermodel> stickers;

    public Adapter_StickerView(ImageEditActivity activity, ArrayList<Stickermodel> stickers, String[] stickerAssets) {
        this.activity = activity;
        this.stickers = stickers;
    }

    @Override
    int imageAt(int position) {
        return stickers.get(position).getImage();
    }

    @Override
    void onPick(int position) {
        activity.setStickerImage(position);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
