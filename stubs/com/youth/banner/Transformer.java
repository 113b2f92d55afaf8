/*
 * Stand-in for the youth Banner 1.4 library (not served): the page transformers a Banner can use,
 * as classes for Banner.setBannerAnimation.
 */
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.transformer.DefaultTransformer;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
}
