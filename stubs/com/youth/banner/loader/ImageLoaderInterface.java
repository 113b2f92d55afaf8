/*
 * Stand-in for the youth Banner 1.4 library (not served): how a Banner makes and fills the view
 * of one item. The app supplies an implementation (an ImageLoader subclass).
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
