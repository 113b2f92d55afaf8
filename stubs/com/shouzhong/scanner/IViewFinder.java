/*
 * Stand-in for the shouzhong Scanner library (not served): the frame drawn over the camera
 * preview; getFramingRect() is the part of the view where codes are looked for. An implementation
 * that is a View is shown by ScannerView above its preview area.
 */
package com.shouzhong.scanner;

import android.graphics.Rect;

public interface IViewFinder {
    Rect getFramingRect();
}
