package com.syridor.scephoto.Activity;

/** A background of the editor's list: its drawable. */
public class BgImgmodel {
    private final int image;

    public BgImgmodel(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
