package cn.dallator.app.base

import android.os.Bundle

import cn.dallator.app.utils.ToastUtils

/**
 * BaseFragment with a presenter: created in onCreate, so it exists before initView and
 * requestData run, and detached when the fragment is destroyed. The loading popup answers the
 * presenter's view calls, as in MvpBaseActivity.
 */
abstract class MvpBaseFragment<P : MvpBasePresenter<*>> : BaseFragment(), IBaseMvpView {

    var mPresenter: P? = null

    protected abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        mPresenter?.attachView(this)
        mPresenter?.onViewInited()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        mPresenter?.onDestory()
    }

    override fun showLoadingView() {
        // The popup posts its own show to the decor view, so it appears once the window can host
        // it, ahead of any dismissal posted after this.
        activity?.window?.decorView?.let { decorView ->
            loadingPopupWindows?.showPopupWindow(decorView)
        }
    }

    override fun showEmptyView(msg: String?) {
        activity?.window?.decorView?.post { loadingPopupWindows?.dismissPopupWindows() }
            ?: loadingPopupWindows?.dismissPopupWindows()
        msg?.apply {
            ToastUtils.showToastShot(this)
        }
    }

    override fun showNormalView() {
        // Posted as well, so it runs after any show queued before it, not ahead of it.
        val decorView = activity?.window?.decorView
        if (decorView == null) {
            loadingPopupWindows?.dismissPopupWindows()
            return
        }
        decorView.post {
            loadingPopupWindows?.dismissPopupWindows()
        }
    }

    override fun showExceptionView(msg: String?) {
        activity?.window?.decorView?.post { loadingPopupWindows?.dismissPopupWindows() }
            ?: loadingPopupWindows?.dismissPopupWindows()
        msg?.apply {
            ToastUtils.showToastShot(this)
        }
    }
}
