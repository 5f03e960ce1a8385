package com.theartofdev.edmodo.cropper;

/** Stand-in for the cropper's view: only the option values that callers pass. */
public class CropImageView {
    public enum Guidelines { ON }

    public enum ScaleType { CENTER_INSIDE }
}
