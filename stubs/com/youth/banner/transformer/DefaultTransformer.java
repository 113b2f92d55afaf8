/*
 * Stand-in for the youth Banner 1.4 library (not served): the default page change, a plain slide
 * (pages keep their place and alpha; the pager's own scrolling moves them).
 */
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0f);
        page.setAlpha(1f);
    }
}
