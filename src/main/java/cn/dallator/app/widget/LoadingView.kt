/*
 * Inflates the loading layout into a RelativeLayout and ties startAnim and stopAnim to the
 * visibility of the window the view is attached to.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import cn.dallator.app.R

class LoadingView : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.loading_view, this)
    }

    /**
     * Super runs first so the base view updates its state; VISIBLE starts, INVISIBLE or GONE
     * stops, and any other value does nothing.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            startAnim()
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            stopAnim()
        }
    }

    fun startAnim() {
    }

    fun stopAnim() {
    }
}
