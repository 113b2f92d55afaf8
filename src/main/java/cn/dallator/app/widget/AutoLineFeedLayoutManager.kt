package cn.dallator.app.widget

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out like words in a paragraph: left to right, each at its own measured size, and
 * onto a new line when the next one does not fit the remaining width. Lines are as tall as their
 * tallest item, and the whole flow scrolls vertically when taller than the list.
 *
 * All items are laid out (none are recycled while off screen), which suits the short chip lists
 * it is used for. With auto-measure on, a wrap_content RecyclerView takes the height of the flow.
 */
class AutoLineFeedLayoutManager : RecyclerView.LayoutManager() {

    /** How far the flow is scrolled up, in pixels. */
    private var verticalScrollOffset = 0

    /** Height of the whole flow, paddings included. */
    private var totalHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) {
            verticalScrollOffset = 0
            totalHeight = 0
            return
        }
        val left = paddingLeft
        // With no width limit (unspecified width) everything stays on one line.
        val right = if (widthMode == View.MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingRight
        var x = left
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val childWidth = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin
            val childHeight = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin
            // Wrap to a new line, unless the item is first on its line (then it is simply cut).
            if (x + childWidth > right && x > left) {
                x = left
                y += lineHeight
                lineHeight = 0
            }
            layoutDecoratedWithMargins(child, x, y, x + childWidth, y + childHeight)
            x += childWidth
            lineHeight = Math.max(lineHeight, childHeight)
        }
        totalHeight = y + lineHeight + paddingBottom

        // Keep the old scroll position where it is still possible (e.g. after a data change).
        verticalScrollOffset = Math.min(verticalScrollOffset, maxScrollOffset())
        if (verticalScrollOffset > 0) {
            offsetChildrenVertical(-verticalScrollOffset)
        }
    }

    override fun canScrollVertically(): Boolean = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || dy == 0) {
            return 0
        }
        var travel = dy
        if (verticalScrollOffset + dy < 0) {
            travel = -verticalScrollOffset
        } else if (verticalScrollOffset + dy > maxScrollOffset()) {
            travel = maxScrollOffset() - verticalScrollOffset
        }
        verticalScrollOffset += travel
        offsetChildrenVertical(-travel)
        return travel
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = verticalScrollOffset

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = height

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = Math.max(totalHeight, height)

    private fun maxScrollOffset(): Int = Math.max(0, totalHeight - height)
}
