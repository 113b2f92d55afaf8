/*
 * Stand-in for the youth Banner 1.4 library (not served): a tap on the item at position
 * (0-based, in the order of Banner.setImages).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
