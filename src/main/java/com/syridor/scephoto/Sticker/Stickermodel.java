package com.syridor.scephoto.Sticker;

/** A sticker of the editor's list: its drawable. */
public class Stickermodel {
    private final int image;

    public Stickermodel(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
