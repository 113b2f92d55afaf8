/*
 * Provides an error panel that inflates a title, a description and a retry button into itself.
 * Each setter looks up its child by id on every call.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import cn.dallator.app.R

class ErrorView : RelativeLayout{

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /**
     * Inflating with this view as the root attaches the layout's views as children.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.error_view, this)
    }

    fun setErrorTitle(title:String){
        findViewById<TextView>(R.id.tvErrorTitle).text = title
    }

    fun setErrorDesc(desc:String){
        findViewById<TextView>(R.id.tvErrorDesc).text = desc
    }

    /**
     * The listener goes on the retry button only, not on the whole panel.
     */
    fun setOnRetryClick(onClickListener: OnClickListener){
        findViewById<Button>(R.id.btnRetry).setOnClickListener(onClickListener)
    }

}
