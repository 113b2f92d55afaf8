/*
 * Stand-in for the TwinklingRefreshLayout library (not served), 1.0.7 API: the footer contract.
 * A footer shows the load-more state; the layout drives it with the values below
 * (fraction = pulled distance / bottomHeight, heights in pixels).
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    /** The view the layout places below its content. */
    View getView();

    /** The content is being pulled up (by the finger). */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading more has started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** The finger is up and the footer is moving back (to bottomHeight or to 0). */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading more is over. */
    void onFinish();

    /** Back to the initial state (the footer is hidden). */
    void reset();
}
