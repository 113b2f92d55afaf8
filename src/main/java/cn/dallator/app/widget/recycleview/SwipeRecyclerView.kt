package cn.dallator.app.widget.recycleview

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose SwipeItemLayout rows swipe open by themselves: it carries its own
 * SwipeItemLayout.OnSwipeItemTouchListener. Rows of other kinds behave as in a plain
 * RecyclerView.
 */
class SwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
    }
}
