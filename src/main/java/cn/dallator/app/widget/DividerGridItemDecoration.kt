package cn.dallator.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid lines between the cells of a GridLayoutManager list: a line to the right of every cell
 * but the last column and below every cell but the last row. The line is the theme's
 * listDivider, or a 1 px light grey line when the theme has none (or no context is given).
 */
class DividerGridItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    private val divider: Drawable = context?.let {
        val a = it.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        val d = a.getDrawable(0)
        a.recycle()
        d
    } ?: LineDrawable()

    private val lineWidth: Int get() = divider.intrinsicWidth.coerceAtLeast(1)
    private val lineHeight: Int get() = divider.intrinsicHeight.coerceAtLeast(1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val spanCount = spanCount(parent)
        val itemCount = parent.adapter?.itemCount ?: 0
        val right = if (isLastColumn(position, spanCount)) 0 else lineWidth
        val bottom = if (isLastRow(position, spanCount, itemCount)) 0 else lineHeight
        outRect.set(0, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = spanCount(parent)
        val itemCount = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (!isLastRow(position, spanCount, itemCount)) {
                // Below the cell, also under the vertical line to its right.
                val left = child.left - params.leftMargin
                val right = child.right + params.rightMargin + lineWidth
                val top = child.bottom + params.bottomMargin
                divider.setBounds(left, top, right, top + lineHeight)
                divider.draw(c)
            }
            if (!isLastColumn(position, spanCount)) {
                val top = child.top - params.topMargin
                val bottom = child.bottom + params.bottomMargin
                val left = child.right + params.rightMargin
                divider.setBounds(left, top, left + lineWidth, bottom)
                divider.draw(c)
            }
        }
    }

    private fun spanCount(parent: RecyclerView): Int {
        return (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
    }

    private fun isLastColumn(position: Int, spanCount: Int): Boolean {
        return (position + 1) % spanCount == 0
    }

    private fun isLastRow(position: Int, spanCount: Int, itemCount: Int): Boolean {
        if (itemCount == 0) {
            return true
        }
        val lastRowStart = (itemCount - 1) / spanCount * spanCount
        return position >= lastRowStart
    }

    /** 1 px light grey line. */
    private class LineDrawable : ColorDrawable(Color.parseColor("#EEEEEE")) {
        override fun getIntrinsicWidth(): Int = 1
        override fun getIntrinsicHeight(): Int = 1
    }
}
