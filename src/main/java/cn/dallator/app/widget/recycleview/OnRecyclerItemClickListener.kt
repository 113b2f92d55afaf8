package cn.dallator.app.widget.recycleview

import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's ViewHolder, e.g. to
 * start an ItemTouchHelper drag on long press. Add it with addOnItemTouchListener; it never takes
 * the touch away from the rows or the list.
 */
abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetectorCompat(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                onItemClick(recyclerView.getChildViewHolder(child))
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                onItemLongClick(recyclerView.getChildViewHolder(child))
            }
        }
    })

    /** A tap on a row. */
    abstract fun onItemClick(vh: RecyclerView.ViewHolder?)

    /** A long press on a row. */
    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder?)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
