/*
 * Feeds the editor's background list to the shared image row. Each item shows its model's
 * drawable, and a pick writes that drawable into the editor's static bottom image view.
 */
package com.syridor.scephoto.Adapter;

import com.syridor.scephoto.Activity.BgImgmodel;
import com.syridor.scephoto.ImageEditActivity;

import java.util.ArrayList;

/** The editor's backgrounds; a tap shows that background in the editor's bottom image. */
public class BgImgAdapter extends ImageListAdapter {
    private final ArrayList<BgImgmodel> images;

    public BgImgAdapter(ImageEditActivity activity, ArrayList<BgImgmodel> images) {
        this.images = images;
    }

    @Override
    int imageAt(int position) {
        return images.get(position).getImage();
    }

    @Override
    void onPick(int position) {
        // Goes through the static ImageEditActivity.bottom; the activity passed to the constructor
        // is not kept.
        ImageEditActivity.bottom.setImageResource(imageAt(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
