/*
 * Stand-in for the shouzhong Scanner library (not served): the camera scanner view, without a
 * camera. It is a FrameLayout with a black preview area that shows the view finder (when that is a
 * View) and keeps the scan settings, but the camera gives no frames, so Callback.result is never
 * called: screens that scan keep working through their typed input.
 */
package com.shouzhong.scanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {

    private IViewFinder viewFinder;
    private Callback callback;
    private boolean saveBmp;
    private boolean enableZBar;
    private boolean enableZXing;
    private boolean enableQrcode;
    private boolean enableBarcode;
    private boolean enableIdCard;
    private boolean enableIdCard2;
    private boolean flashOn;
    private boolean previewing;

    public ScannerView(Context context) {
        this(context, null, 0);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setViewFinder(IViewFinder viewFinder) {
        if (this.viewFinder instanceof View) {
            removeView((View) this.viewFinder);
        }
        this.viewFinder = viewFinder;
        if (viewFinder instanceof View) {
            View view = (View) viewFinder;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setSaveBmp(boolean saveBmp) {
        this.saveBmp = saveBmp;
    }

    public void setEnableZBar(boolean enable) {
        this.enableZBar = enable;
    }

    public void setEnableZXing(boolean enable) {
        this.enableZXing = enable;
    }

    public void setEnableQrcode(boolean enable) {
        this.enableQrcode = enable;
    }

    public void setEnableBarcode(boolean enable) {
        this.enableBarcode = enable;
    }

    public void setEnableIdCard(boolean enable) {
        this.enableIdCard = enable;
    }

    public void setEnableIdCard2(boolean enable) {
        this.enableIdCard2 = enable;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the (absent) camera preview. */
    public void onResume() {
        previewing = true;
    }

    /** Stops the preview and turns the flash off. */
    public void onPause() {
        previewing = false;
        flashOn = false;
    }

    /** Resumes decoding after a result; with no frames there is nothing to resume. */
    public void restartPreviewAfterDelay(long delayMillis) {
    }

    /** Switches the torch; without a camera only the state changes. */
    public void toggleFlash() {
        flashOn = !flashOn;
    }
}
