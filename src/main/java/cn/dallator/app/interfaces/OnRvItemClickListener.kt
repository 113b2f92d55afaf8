/*
 * Generic callback reporting a clicked view, its position and that position's data item.
 */
package cn.dallator.app.interfaces

import android.view.View

interface OnRvItemClickListener<T> {
    fun onItemClick(view: View, position: Int, data: T)
}
