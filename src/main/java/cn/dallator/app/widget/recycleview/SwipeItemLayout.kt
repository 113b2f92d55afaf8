package cn.dallator.app.widget.recycleview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller

import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import kotlin.math.abs

/**
 * A list row that swipes left to reveal a menu. The first child is the row's content and fills
 * the row; the other children (e.g. the `tv_item_delete` button) are the menu, laid out to the
 * right of the content, as tall as it, and shown by scrolling the row left. Children that are
 * GONE take no room, so a row whose menu is GONE doesn't swipe. The swiping itself is driven
 * by an [OnSwipeItemTouchListener] added to the RecyclerView.
 */
class SwipeItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val scroller = OverScroller(context)

    /** Width of the menu, i.e. how far the row scrolls when open. */
    val menuWidth: Int
        get() {
            var width = 0
            for (i in 1 until childCount) {
                val child = getChildAt(i)
                if (child.visibility != View.GONE) {
                    width += child.measuredWidth
                }
            }
            return width
        }

    /** True while the menu is (partly) shown. */
    val isOpen: Boolean
        get() = scrollX > 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = if (childCount > 0) getChildAt(0) else null
        if (content == null || content.visibility == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val width = resolveSize(content.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(content.measuredHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)

        // The menu is as tall as the row when it asks for match_parent.
        val innerHeight = height - paddingTop - paddingBottom
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val lp = child.layoutParams
            val childWidthSpec = when (lp.width) {
                LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
            }
            val childHeightSpec = when (lp.height) {
                LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            }
            child.measure(childWidthSpec, childHeightSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            return
        }
        val content = getChildAt(0)
        val left = paddingLeft
        val top = paddingTop
        content.layout(left, top, left + content.measuredWidth, top + content.measuredHeight)
        // The menu starts at the row's right edge, outside the visible part until scrolled.
        var menuLeft = width - paddingRight
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            child.layout(menuLeft, top, menuLeft + child.measuredWidth, top + child.measuredHeight)
            menuLeft += child.measuredWidth
        }
        // A menu that got narrower (or GONE) must not stay scrolled past its end.
        if (scrollX > menuWidth) {
            scrollTo(menuWidth, 0)
        }
    }

    /** Shows the menu. */
    fun open(smooth: Boolean = true) {
        scrollToOffset(menuWidth, smooth)
    }

    /** Hides the menu. */
    fun close(smooth: Boolean = true) {
        scrollToOffset(0, smooth)
    }

    internal fun dragBy(dx: Int) {
        val target = (scrollX + dx).coerceIn(0, menuWidth)
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        scrollTo(target, 0)
    }

    private fun scrollToOffset(target: Int, smooth: Boolean) {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        if (smooth) {
            scroller.startScroll(scrollX, 0, target - scrollX, 0, SETTLE_DURATION)
            postInvalidateOnAnimation()
        } else {
            scrollTo(target, 0)
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // A recycled row comes back closed.
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        scrollTo(0, 0)
        super.onDetachedFromWindow()
    }

    /**
     * Swipes the SwipeItemLayout rows of a RecyclerView: a horizontal drag moves the row under
     * the finger, and on release it opens (dragged or flung past half the menu) or closes. One
     * row is open at a time; a touch anywhere else while a row is open closes it and is used up
     * by that, while taps on the open row's menu go through to the menu.
     */
    class OnSwipeItemTouchListener(context: Context?) : RecyclerView.OnItemTouchListener {

        private var touchSlop = context?.let { ViewConfiguration.get(it).scaledTouchSlop } ?: 0
        private var minFlingVelocity = context?.let { ViewConfiguration.get(it).scaledMinimumFlingVelocity } ?: 0

        /** The row being touched. */
        private var touched: SwipeItemLayout? = null

        /** The row left open. */
        private var openRef: WeakReference<SwipeItemLayout>? = null

        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f
        private var dragging = false

        /** The current gesture only closes the open row. */
        private var swallowing = false

        private var velocityTracker: VelocityTracker? = null

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(rv.context).scaledTouchSlop
                minFlingVelocity = ViewConfiguration.get(rv.context).scaledMinimumFlingVelocity
            }
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    reset()
                    downX = e.x
                    downY = e.y
                    lastX = e.x
                    trackVelocity(e)
                    val row = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    val open = openRef?.get()
                    if (open != null && open.isOpen && open.isAttachedToWindow) {
                        val onOpenMenu = open === row && e.x >= row.right - row.scrollX
                        if (!onOpenMenu) {
                            open.close()
                            openRef = null
                            swallowing = true
                            return true
                        }
                    }
                    touched = if (row != null && row.menuWidth > 0) row else null
                }
                MotionEvent.ACTION_MOVE -> {
                    trackVelocity(e)
                    val row = touched ?: return false
                    val dx = e.x - downX
                    val dy = e.y - downY
                    if (!dragging) {
                        if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                            dragging = true
                            lastX = e.x
                            // Keeps parents (the refresh layout) from taking the gesture.
                            rv.parent?.requestDisallowInterceptTouchEvent(true)
                            return true
                        } else if (abs(dy) > touchSlop) {
                            // A vertical move: the list scrolls, the row stays as it is.
                            touched = null
                        }
                    }
                    return dragging && row === touched
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    reset()
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            trackVelocity(e)
            if (swallowing) {
                if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
                    reset()
                }
                return
            }
            val row = touched ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    row.dragBy((lastX - e.x).toInt())
                    lastX = e.x
                }
                MotionEvent.ACTION_UP -> {
                    val tracker = velocityTracker
                    tracker?.computeCurrentVelocity(1000)
                    val vx = tracker?.xVelocity ?: 0f
                    val open = when {
                        vx < -minFlingVelocity -> true
                        vx > minFlingVelocity -> false
                        else -> row.scrollX > row.menuWidth / 2
                    }
                    if (open) {
                        row.open()
                        openRef = WeakReference(row)
                    } else {
                        row.close()
                    }
                    reset()
                }
                MotionEvent.ACTION_CANCEL -> {
                    row.close()
                    reset()
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

        private fun trackVelocity(e: MotionEvent) {
            val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
            tracker.addMovement(e)
        }

        private fun reset() {
            touched = null
            dragging = false
            swallowing = false
            velocityTracker?.recycle()
            velocityTracker = null
        }
    }

    private companion object {
        const val SETTLE_DURATION = 250
    }
}
