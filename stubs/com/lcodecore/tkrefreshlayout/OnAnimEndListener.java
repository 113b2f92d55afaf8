/*
 * Stand-in for the TwinklingRefreshLayout library (not served), 1.0.7 API: a header reports
 * through this that its finish animation is over, and the layout then closes the header.
 */
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
