/*
 * A small stand-in for the lzy ImagePicker's ImageLoader, written for this app (the library is
 * served by no registry here). Only what the app's GlideImageLoader implements: showing an image
 * file in an ImageView (the picker screens and ImagePickerAdapter use it for thumbnails).
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
