/*
 * Base fragment that inflates its layout once and reuses that view whenever the view is created
 * again. It runs the initView, initListener and requestData hooks only on the first view creation.
 * RxJava disposables held in disposable, disposable2 or disposableList are disposed each time the
 * view is destroyed.
 */
package cn.dallator.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.dallator.app.widget.dialog.CommonPopupWindows
import cn.dallator.app.widget.dialog.LoadingPopupWindows

import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The first inflation is kept in rootView and returned again on later calls, so widget
        // state survives view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        val parent = rootView?.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isInit makes setup run once per fragment instance, even though onViewCreated runs again
        // whenever the view is recreated.
        if (!isInit) {
            activity?.apply { loadingPopupWindows = LoadingPopupWindows(this) }
            initView()
            initListener()
            requestData()
            isInit = true
        }
    }

    /**
     * 页面布局资源id
     */
    abstract fun getLayoutId(): Int

    var rootView: View? = null

    private var isInit = false//是否初始化了

    protected var loadingPopupWindows: LoadingPopupWindows? = null//进度条

    var commonPopupWindows: CommonPopupWindows? = null//通用弹框

    var disposable: Disposable? = null

    var disposable2: Disposable? = null

    /** 界面所有请求集合，界面销毁时统一取消 */
    val disposableList: ArrayList<Disposable> = ArrayList()

    var pageNo = 1

    var pageSize = 10

    var isRefresh = true//true表示刷新，false表示上拉加载更多

    var hasMore = true//是否有更多数据

    open fun initView() {

    }

    open fun initListener() {

    }

    open fun requestData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposable?.dispose()

        disposable2?.dispose()

        //集合中只要有网络请求就全部停止
        for (disposable in disposableList) {
            disposable.dispose()
        }
        disposableList.clear()
    }
}
