package cn.dallator.app.base

/**
 * MVP  的view接口，只管理UI相关接口
 */
interface IBaseMvpView {

    /**
     * 显示加载当前的布局，该展示时需要用户手动调用
     */
    fun showLoadingView()

    /**
     * 显示空布局，该展示时需要用户手动调用
     * @param msg 需要显示的信息,可传null
     */
    fun showEmptyView(msg: String?)

    /**
     * 显示正常布局，该布局显示时用户需要手动调用，一般显示完数据需要多带带处理
     */
    fun showNormalView()

    /**
     * 显示异常布局，该布局显示时用户需要手动调用
     * @param msg 需要显示的信息， 可传null
     */
    fun showExceptionView(msg: String?)
}
