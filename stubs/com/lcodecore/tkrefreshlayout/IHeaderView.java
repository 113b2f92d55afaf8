/*
 * Stand-in for the TwinklingRefreshLayout library (not served), 1.0.7 API: the header contract.
 * A header shows the pull-to-refresh state; the layout drives it with the values below
 * (fraction = pulled distance / headHeight, heights in pixels).
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    /** The view the layout places above its content. */
    View getView();

    /** The content is being pulled down (by the finger). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** The finger is up and the header is moving back (to headHeight or to 0). */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Refreshing has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Refreshing is over: play the end animation, then call animEndListener.onAnimEnd(). */
    void onFinish(OnAnimEndListener animEndListener);

    /** Back to the initial state (the header is hidden). */
    void reset();
}
