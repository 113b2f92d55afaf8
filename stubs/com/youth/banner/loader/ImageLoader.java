/*
 * Stand-in for the youth Banner 1.4 library (not served): an ImageLoaderInterface whose item view
 * is a plain ImageView; subclasses only load the image into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
