/*
 * Stand-in for the TwinklingRefreshLayout library (not served), 1.0.7 API, as a small working
 * pull-to-refresh layout: a FrameLayout that hosts its content child (from XML or addView), a header
 * above it and a footer below it.
 * - Pulling the content down when it can't scroll further up opens the header; released past
 *   headHeight it starts a refresh: IHeaderView.startAnim(...) and RefreshListenerAdapter.onRefresh(this).
 *   finishRefreshing() plays IHeaderView.onFinish(...) and closes the header once it reports the end.
 * - Pulling the content up when it can't scroll further down opens the footer; released past
 *   bottomHeight it starts loading more: IBottomView.startAnim(...) and onLoadMore(this).
 *   finishLoadmore() calls IBottomView.onFinish() and closes the footer.
 * - startRefresh() / startLoadMore() start the same work without a gesture.
 * - setEnableRefresh / setEnableLoadmore switch the two gestures; setEnableOverScroll is kept as a
 *   setting only (this layout has no fling bounce to switch off).
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;
    private static final int CLOSING = 5;

    private static final long ANIM_DURATION = 250L;

    private final FrameLayout headLayout;
    private final FrameLayout bottomLayout;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter refreshListener;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;

    private final float headHeight;
    private final float maxHeadHeight;
    private final float bottomHeight;
    private final float maxBottomHeight;
    private final int touchSlop;

    /** > 0: header open by this many pixels; < 0: footer open; 0: closed. */
    private float offset;
    private int state = IDLE;
    private float downX;
    private float downY;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 80 * density;
        maxHeadHeight = 150 * density;
        bottomHeight = 60 * density;
        maxBottomHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headLayout = new FrameLayout(context);
        addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        bottomLayout = new FrameLayout(context);
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public void setHeaderView(IHeaderView header) {
        if (header == null) {
            return;
        }
        headerView = header;
        headLayout.removeAllViews();
        View view = detach(header.getView());
        if (view != null) {
            headLayout.addView(view);
        }
    }

    public void setBottomView(IBottomView bottom) {
        if (bottom == null) {
            return;
        }
        bottomView = bottom;
        bottomLayout.removeAllViews();
        View view = detach(bottom.getView());
        if (view != null) {
            bottomLayout.addView(view);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /**
     * The flag is only stored, and nothing in this stub reads it, so turning it off changes
     * nothing. The library uses it to switch the bounce that plays when a fling reaches the top or
     * bottom of the content, and this stub has no such bounce.
     */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /** Opens the header and starts a refresh, as a completed pull would. */
    public void startRefresh() {
        if (state != IDLE || !enableRefresh) {
            return;
        }
        beginRefresh();
    }

    /** Opens the footer and starts loading more, as a completed pull would. */
    public void startLoadMore() {
        if (state != IDLE || !enableLoadmore) {
            return;
        }
        beginLoadMore();
    }

    /** Ends a refresh: the header plays its finish animation, then closes. */
    public void finishRefreshing() {
        if (state != REFRESHING) {
            return;
        }
        state = CLOSING;
        OnAnimEndListener close = new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateTo(0f, new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.reset();
                        }
                        state = IDLE;
                    }
                });
            }
        };
        if (headerView != null) {
            headerView.onFinish(close);
        } else {
            close.onAnimEnd();
        }
    }

    /** Ends a load-more: the footer finishes and closes. */
    public void finishLoadmore() {
        if (state != LOADING) {
            return;
        }
        state = CLOSING;
        if (bottomView != null) {
            bottomView.onFinish();
        }
        animateTo(0f, new Runnable() {
            @Override
            public void run() {
                if (bottomView != null) {
                    bottomView.reset();
                }
                state = IDLE;
            }
        });
    }

    // ---- gestures ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return detectPull(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Nothing below took the touch: keep it, so a pull on an empty area still works.
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                if (state != PULLING_DOWN && state != PULLING_UP && !detectPull(ev)) {
                    return true;
                }
                float dy = ev.getY() - downY;
                if (state == PULLING_DOWN) {
                    setOffset(damp(Math.max(0f, dy - touchSlop), maxHeadHeight));
                    if (headerView != null) {
                        headerView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                    }
                } else {
                    setOffset(-damp(Math.max(0f, -dy - touchSlop), maxBottomHeight));
                    if (bottomView != null) {
                        bottomView.onPullingUp(-offset / bottomHeight, maxBottomHeight, bottomHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved past the slop and the content can't scroll that way. */
    private boolean detectPull(MotionEvent ev) {
        if (state == PULLING_DOWN || state == PULLING_UP) {
            return true;
        }
        if (state != IDLE) {
            return false;
        }
        float dy = ev.getY() - downY;
        View content = getContentView();
        if (dy > touchSlop && enableRefresh
                && (content == null || !canScroll(content, -1, downX - content.getLeft(), downY - content.getTop()))) {
            state = PULLING_DOWN;
            requestParentDisallowIntercept();
            return true;
        }
        if (dy < -touchSlop && enableLoadmore
                && (content == null || !canScroll(content, 1, downX - content.getLeft(), downY - content.getTop()))) {
            state = PULLING_UP;
            requestParentDisallowIntercept();
            return true;
        }
        return false;
    }

    private void release() {
        if (state == PULLING_DOWN) {
            if (offset >= headHeight) {
                beginRefresh();
            } else {
                state = CLOSING;
                animateTo(0f, new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.reset();
                        }
                        state = IDLE;
                    }
                });
            }
        } else if (state == PULLING_UP) {
            if (-offset >= bottomHeight) {
                beginLoadMore();
            } else {
                state = CLOSING;
                animateTo(0f, new Runnable() {
                    @Override
                    public void run() {
                        if (bottomView != null) {
                            bottomView.reset();
                        }
                        state = IDLE;
                    }
                });
            }
        }
    }

    private void beginRefresh() {
        state = REFRESHING;
        animateTo(headHeight, null);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        state = LOADING;
        animateTo(-bottomHeight, null);
        if (bottomView != null) {
            bottomView.startAnim(maxBottomHeight, bottomHeight);
        }
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    // ---- offset and animation ----

    /** Rubber band: grows with the pull and approaches max. */
    private static float damp(float distance, float max) {
        return max * distance / (distance + max);
    }

    private void setOffset(float value) {
        offset = value;
        setChildHeight(headLayout, value > 0 ? Math.round(value) : 0);
        setChildHeight(bottomLayout, value < 0 ? Math.round(-value) : 0);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(value);
        }
    }

    private static void setChildHeight(View child, int height) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            child.setLayoutParams(lp);
        }
    }

    private void animateTo(float target, final Runnable onEnd) {
        if (animator != null) {
            animator.cancel();
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(offset, target);
        anim.setDuration(ANIM_DURATION);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
                if (state == CLOSING || state == REFRESHING || state == LOADING) {
                    if (offset > 0 && headerView != null) {
                        headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
                    } else if (offset < 0 && bottomView != null) {
                        bottomView.onPullReleasing(-offset / bottomHeight, maxBottomHeight, bottomHeight);
                    }
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) {
                    animator = null;
                }
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Jump to the end state: a closed or open header/footer stays consistent with state.
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    // ---- content ----

    /** The hosted content: the first child that is neither the header nor the footer holder. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headLayout && child != bottomLayout) {
                return child;
            }
        }
        return null;
    }

    /** Whether v, or a visible descendant under (x, y) in v's coordinates, can scroll in direction. */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void requestParentDisallowIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private static View detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
