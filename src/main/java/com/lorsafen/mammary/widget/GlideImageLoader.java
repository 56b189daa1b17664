package com.lorsafen.mammary.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsafen.mammary.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * The ImagePicker's image loader: shows a local picture file with Glide, cropped to fill the view.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(new File(path))
                .placeholder(R.drawable.ic_animated_vector_loading)
                .error(R.drawable.icon_alert)
                .centerCrop()
                .into(imageView);
    }
}
