/*
 * Stand-in for the TwinklingRefreshLayout library (not served), 1.0.7 API: the listener a
 * TwinklingRefreshLayout calls when a refresh (pull down) or a load-more (pull up) starts.
 * The work ends with TwinklingRefreshLayout.finishRefreshing() / finishLoadmore().
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
