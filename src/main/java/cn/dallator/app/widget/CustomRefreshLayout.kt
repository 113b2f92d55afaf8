/*
 * Provides a pull-to-refresh layout with this module's header and footer views, plus pass-through
 * calls for a loading view and an error view. Header and footer are installed during construction.
 * The show, hide and error methods act only on the loadingView and errorView fields and do nothing
 * while either field is null.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

class CustomRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TwinklingRefreshLayout(context, attrs, defStyle) {

    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null

    /**
     * All constructor overloads generated by JvmOverloads reach this block, so every instance gets
     * the header and footer.
     */
    init {
        initView()
    }

    fun initView() {
        setHeaderView(HeaderRefresh(context))
        setBottomView(FootRefresh(context))
    }

    /**
     * This makes the loading view visible and starts its animation, or does nothing if loadingView
     * is null.
     */
    fun showLoadingView() {
        loadingView?.let {
            it.visibility = View.VISIBLE
            (it as LoadingView).startAnim()
        }
    }

    /**
     * GONE hides the view and also releases its layout space, and the animation is stopped along
     * with it.
     */
    fun hideLoadingView() {
        loadingView?.let {
            it.visibility = View.GONE
            (it as LoadingView).stopAnim()
        }
    }

    fun showErrorView() {
        errorView?.visibility = View.VISIBLE
    }

    fun hideErrorView() {
        errorView?.visibility = View.GONE
    }

    /**
     * The error text and retry setters forward to ErrorView and are skipped when errorView is
     * null.
     */
    fun setErrorTitle(title: String) {
        errorView?.setErrorTitle(title)
    }

    fun setErrorDesc(desc: String) {
        errorView?.setErrorDesc(desc)
    }

    fun setOnRetryClick(onClickListener: View.OnClickListener) {
        errorView?.setOnRetryClick(onClickListener)
    }
}
