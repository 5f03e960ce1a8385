package com.syridor.scephoto.Sticker;

import android.app.Application;

import com.syridor.scephoto.ImageEditActivity;

/** The application; it holds the editor that is open, which the editor publishes in onCreate. */
public class My_Application extends Application {
    public static ImageEditActivity img_effect;
}
