/*
 * Lists templates loaded page by page through requestNoPassContentTemplateList, showing each
 * item's audit reason, and lets the user delete one after confirming in a popup. Pull-to-refresh
 * and load-more change the paging state and call requestData, and the presenter replies through
 * onTemplateModel, which appends a sorted page and toggles the empty view. A confirmed delete
 * calls requestDeleteTemplate, and onDelSuccess removes the row. The adapter renders
 * templateModels directly, so every change to the list is paired with a notify call.
 */
package cn.dallator.app.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.R
import cn.dallator.app.adapter.TemplateAdapter
import cn.dallator.app.base.MvpBaseFragment
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.mvp.presenter.ITemplatePresenter
import cn.dallator.app.mvp.presenter.TemplatePresenterImpl
import cn.dallator.app.mvp.view.ITemplateView
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.dialog.CommonPopupWindows
import cn.dallator.app.widget.recycleview.SwipeRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateModel

class TemplateListUnPassFragment : MvpBaseFragment<ITemplatePresenter>(), ITemplateView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_list
    }

    /**
     * The presenter is given this fragment as its ITemplateView; that is the route by which
     * onTemplateModel and onDelSuccess are called.
     */
    override fun createPresenter(): ITemplatePresenter {
        return TemplatePresenterImpl(this)
    }

    /**
     * Set in initView; listeners in initListener attach through null-safe calls and are dropped if
     * this is still null.
     */
    private var templateAdapter: TemplateAdapter? = null
    /**
     * Shared with the adapter by reference and grows by one page per successful load until the
     * next refresh.
     */
    val templateModels = ArrayList<Template>()

    override fun initView() {
        requireView().findViewById<SwipeRecyclerView>(R.id.tvTemplate).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            templateAdapter = TemplateAdapter(templateModels)
            templateAdapter?.setShowTypeIcon(true)
            // This adapter flag is on only in this fragment, so rows also show the audit reason.
            templateAdapter?.setShowAuditReason(true)
            adapter = templateAdapter
        }
    }

    override fun requestData() {
        mPresenter?.requestNoPassContentTemplateList(pageNo, pageSize)
    }

    override fun initListener() {
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object :
            RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = true
                pageNo = 1
                hasMore = true
                // The list is emptied and redrawn before asking for page 1, so the fresh page does
                // not land after the rows it replaces.
                templateModels.clear()
                templateAdapter?.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                if (hasMore) {
                    pageNo++
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }

            }

        })

        templateAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<Template> {
            override fun onItemClick(view: View, position: Int, data: Template) {

            }
        })
        templateAdapter?.setSingleCallback { type, position ->
            // type 2: the item's delete action, confirmed through a popup
            if (type == 2) {
                val act = activity
                if (act != null) {
                    // A fresh popup is built on every delete tap and kept in commonPopupWindows.
                    commonPopupWindows = CommonPopupWindows(act)
                    commonPopupWindows?.setTitle(getString(R.string.del_template))
                    commonPopupWindows?.setLeftText(getString(R.string.cancel))
                    commonPopupWindows?.setRightText(getString(R.string.del), R.color.color_red)
                    commonPopupWindows?.setSingleCallback { _, click ->
                        if (click as Boolean) {
                            mPresenter?.requestDeleteTemplate(
                                templateModels[position as Int].id,
                                position
                            )
                        }
                    }
                    commonPopupWindows?.showPopupWindow(act.window)
                }
            }
        }
    }

    override fun showNormalView() {
        super.showNormalView()
        // Both indicators are finished because this view does not track whether refresh or
        // load-more began the request.
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }

    override fun onTemplateModel(templateModel: TemplateModel) {
        loadingPopupWindows?.dismissPopupWindows()
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()

        // Sorting covers only this page, by Template's natural ordering; pages already shown keep
        // their place.
        templateModel.data.sort()

        templateModels.addAll(templateModel.data)

        // A page shorter than pageSize marks the end: with pageSize 10, 4 items stop paging, while
        // exactly 10 leaves hasMore true for one more request.
        if (templateModel.data.size < pageSize) {
            hasMore = false
        }

        templateAdapter?.notifyDataSetChanged()

        // The check uses the whole accumulated list, so the empty view appears only when nothing
        // has loaded since the last refresh.
        if (templateModels.isEmpty()) {
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
        } else {
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
        }
    }

    override fun onDelSuccess(position: Int) {
        // Removing by index and then notifying with that index keeps the list and the adapter's
        // count in step.
        templateModels.removeAt(position)
        templateAdapter?.notifyItemRemoved(position)
    }
}
