/*
 * A small stand-in for the lzy ImagePicker's CropImageView, written for this app (the library is
 * served by no registry here). Only the member the app uses: the crop frame's Style, kept by
 * ImagePicker.setStyle. The stand-in picker does not crop.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    private CropImageView() {
    }

    public enum Style {
        RECTANGLE
    }
}
