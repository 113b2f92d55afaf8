/*
 * Stand-in for the AndroidPicker library (not served): a working wheel picker. It draws its items
 * in a vertical column with the selected one in the middle between two lines (LineConfig colour),
 * in the selected colour and followed by the label; the others in the unselected colour. Dragging
 * scrolls it, a fling runs on and a tap on a row moves to that row; it always comes to rest on an
 * item. When a user scroll comes to rest on another item, OnItemPickListener.onItemPicked(index,
 * item) is called. setCurrentItem / setAdapter select without calling it. With setCanLoop(true)
 * the items wrap around.
 */
package cn.addapp.pickers.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import cn.addapp.pickers.adapter.ArrayWheelAdapter;
import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private ArrayWheelAdapter<String> adapter;
    private final List<String> items = new ArrayList<>();
    private OnItemPickListener<String> onItemPickListener;

    private boolean canLoop = true;
    private float textSizeSp = 16f;
    private int selectedTextColor = 0xFF0288CE;
    private int unSelectedTextColor = 0xFFBBBBBB;
    private LineConfig lineConfig = new LineConfig();
    private String label;
    private int offset = 3;

    /** Scroll position in items: 0 = first item in the middle. */
    private float position;
    private int selectedIndex;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller flingCalculator;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null, 0);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        flingCalculator = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    // ---- settings ----

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size > 0) {
            textSizeSp = size;
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
        invalidate();
    }

    public void setLineConfig(LineConfig config) {
        if (config != null) {
            lineConfig = config;
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /** Number of rows shown above (and below) the selected one. */
    public void setOffset(int offset) {
        if (offset > 0) {
            this.offset = offset;
            requestLayout();
        }
    }

    public void setOnItemPickListener(OnItemPickListener<String> listener) {
        this.onItemPickListener = listener;
    }

    public ArrayWheelAdapter<String> getAdapter() {
        return adapter;
    }

    public void setAdapter(ArrayWheelAdapter<String> adapter) {
        this.adapter = adapter;
        List<String> values = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                values.add(String.valueOf(adapter.getItem(i)));
            }
        }
        replaceItems(values, selectedIndex);
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void setCurrentItem(int index) {
        stopAnimation();
        selectedIndex = clampIndex(index);
        position = selectedIndex;
        invalidate();
    }

    // ---- for subclasses ----

    /** Replaces the items and selects index (clamped), without reporting it. */
    void replaceItems(List<String> values, int index) {
        stopAnimation();
        items.clear();
        if (values != null) {
            for (String value : values) {
                items.add(value == null ? "" : value);
            }
        }
        selectedIndex = clampIndex(index);
        position = selectedIndex;
        requestLayout();
        invalidate();
    }

    List<String> items() {
        return items;
    }

    /** The selection came to rest on index; byUser: after a scroll or tap of the user. */
    void onSelected(int index, boolean byUser) {
        if (byUser && onItemPickListener != null) {
            onItemPickListener.onItemPicked(index, items.get(index));
        }
    }

    // ---- measure and draw ----

    private float textSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
    }

    private float itemHeight() {
        return textSizePx() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSizePx());
        float widest = 0f;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        float padding = 16 * getResources().getDisplayMetrics().density;
        if (label != null && !label.isEmpty()) {
            widest += 2 * (textPaint.measureText(label) + padding / 4);
        }
        int wantedWidth = (int) Math.ceil(widest + 2 * padding) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(itemHeight() * (2 * offset + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

        linePaint.setColor(lineConfig.getColor());
        canvas.drawLine(getPaddingLeft(), centerY - h / 2, getWidth() - getPaddingRight(), centerY - h / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + h / 2, getWidth() - getPaddingRight(), centerY + h / 2, linePaint);

        int count = items.size();
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(textSizePx());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int centerRaw = Math.round(position);
        float fraction = position - centerRaw;
        int rows = (int) Math.ceil((bottom - top) / h / 2f) + 1;
        for (int k = -rows; k <= rows; k++) {
            int raw = centerRaw + k;
            int index = canLoop ? Math.floorMod(raw, count) : raw;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + (k - fraction) * h;
            if (y + h / 2 < top || y - h / 2 > bottom) {
                continue;
            }
            boolean selected = Math.abs(y - centerY) < h / 2;
            textPaint.setColor(selected ? selectedTextColor : unSelectedTextColor);
            String text = items.get(index);
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
            if (selected && label != null && !label.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, centerX + textPaint.measureText(text) / 2f + h / 8f, y + baselineShift, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = lastY = event.getY();
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    position += (lastY - event.getY()) / h;
                    if (!canLoop) {
                        position = Math.max(-0.5f, Math.min(items.size() - 0.5f, position));
                    }
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / h);
                    settleTo(Math.round(position) + rows);
                } else {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        flingCalculator.fling(0, 0, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        float distance = flingCalculator.getFinalY() / h;
                        flingCalculator.forceFinished(true);
                        settleTo(Math.round(position + distance));
                    } else {
                        settleTo(Math.round(position));
                    }
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(position));
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    /** Animates to the raw row target (clamped unless looping), then reports a changed selection. */
    private void settleTo(int target) {
        if (!canLoop) {
            target = clampIndex(target);
        }
        stopAnimation();
        final int end = target;
        float distance = Math.abs(end - position);
        if (distance < 0.001f) {
            restOn(end);
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(position, end);
        anim.setDuration((long) Math.min(800, 150 + 60 * distance));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (Float) a.getAnimatedValue();
                invalidate();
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
                if (!cancelled) {
                    restOn(end);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void restOn(int raw) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        int index = canLoop ? Math.floorMod(raw, count) : clampIndex(raw);
        position = index;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            onSelected(index, true);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private int clampIndex(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
