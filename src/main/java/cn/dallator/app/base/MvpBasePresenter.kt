package cn.dallator.app.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

/**
 * Presenter base that holds its view only through a WeakReference and collects RxJava
 * subscriptions in a lazily created CompositeDisposable. onDestory disposes all of them.
 */
abstract class MvpBasePresenter<V : IBaseMvpView> : IBaseMvpPresenter<V> {

    private var viewRef: WeakReference<IBaseMvpView>? = null

    private var mCompositeDisposable: CompositeDisposable? = null

    override fun attachView(view: IBaseMvpView) {
        viewRef = WeakReference(view)
    }

    override fun detachView() {
        if (viewRef != null) {
            viewRef!!.clear()
            viewRef = null
        }
    }

    override fun getView(): IBaseMvpView {
        // Throws a NullPointerException when detached or when the view has been collected, so
        // check isViewAttached first.
        return viewRef?.get()!!
    }

    override fun isViewAttached(): Boolean {
        return if (viewRef != null) viewRef!!.get() != null else false
    }

    abstract fun onViewInited()

    fun addDispose(disposable: Disposable) {
        // Created on first use, so addDispose still works after onDestory has set the container to
        // null.
        if (null == mCompositeDisposable) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    fun removeDispose(disposable: Disposable) {
        mCompositeDisposable?.remove(disposable)
    }

    fun unDispose() {
        // clear() disposes every subscription but leaves the container reusable.
        mCompositeDisposable?.clear()
    }

    override fun onDestory() {
        unDispose()
        mCompositeDisposable = null
    }
}
