package cn.dallator.app.base

/**
 * MVP 中Presenter接口
 */
interface IBaseMvpPresenter<in V : IBaseMvpView> {
    /**
     * 将View 接口与Presenter绑定到一起
     */
    fun attachView(view: IBaseMvpView)

    /**
     * 将View 与 Presenter解绑
     */
    fun detachView()

    /**
     * 返回View接口，在使用接口时需要检查是否已经与View接口解绑
     */
    fun getView(): IBaseMvpView

    /**
     * 判断是否与View 接口绑定
     */
    fun isViewAttached(): Boolean

    /**
     * Called after detachView when the activity is destroyed, to release the presenter's work.
     */
    fun onDestory()
}
