/*
 * Base activity for MVP screens that creates and attaches its presenter during onCreate, then
 * detaches it and calls its onDestory teardown when destroyed. It implements the view callbacks by
 * showing or dismissing the inherited loading popup, and it toasts any message given for the empty
 * or exception states.
 */
package cn.dallator.app.base

import android.os.Bundle

import cn.dallator.app.utils.ToastUtils

abstract class MvpBaseActivity<P : MvpBasePresenter<*>> : BaseActivity(), IBaseMvpView {

    var presenter: P? = null

    protected abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the presenter is created and attached before the base
        // class's onCreate runs.
        initPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun initPresenter() {
        presenter = createPresenter()
        // A null presenter is allowed. In that case nothing is attached and onViewInited is
        // skipped.
        if (presenter != null) presenter!!.attachView(this)

        presenter?.onViewInited()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        presenter?.onDestory()
    }

    override fun showLoadingView() {

        // View.post queues the work on the UI thread's message queue, so these callbacks can be
        // invoked from any thread.
        window.decorView.post(object : Runnable {
            override fun run() {
                val loadingPopupWindows = this@MvpBaseActivity.loadingPopupWindows
                loadingPopupWindows?.showPopupWindow(window.decorView)
            }
        })

    }

    override fun showEmptyView(msg: String?) {
        window.decorView.post { this.loadingPopupWindows?.dismissPopupWindows() }
        msg?.apply {
            ToastUtils.showToastShot(this)
        }
    }

    override fun showNormalView() {

        window.decorView.post(object : Runnable {
            override fun run() {
                val loadingPopupWindows = this@MvpBaseActivity.loadingPopupWindows
                loadingPopupWindows?.dismissPopupWindows()
            }
        })
    }

    override fun showExceptionView(msg: String?) {
        window.decorView.post { this.loadingPopupWindows?.dismissPopupWindows() }
        msg?.apply {
            ToastUtils.showToastShot(this)
        }
    }
}
