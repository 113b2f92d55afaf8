/*
 * Shows content templates as a selectable list and returns the one tapped to the caller. initView
 * builds TemplateAdapter over the shared templateModels list, and initListener then attaches the
 * click handler to that adapter, so it depends on initView running first. requestData fetches one
 * page using the inherited pageNo and pageSize, replaces the list with it and switches the status
 * view between empty and content. A tap sends the template's id, content and name back with
 * RESULT_OK.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.dallator.app.R
import cn.dallator.app.adapter.TemplateAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.recycleview.SwipeRecyclerView

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateModel

import io.reactivex.disposables.Disposable

/**
 * 选择内容模板
 */
class SelectTemplateActivity : BaseActivity() {

    private var templateAdapter: TemplateAdapter? = null

    /**
     * Shared with templateAdapter; requestData clears and refills it in place rather than
     * replacing the reference.
     */
    private val templateModels = ArrayList<Template>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_list
    }

    override fun initView() {
        findViewById<CommonTitleView>(R.id.commonTitleView).visibility = View.VISIBLE
        findViewById<SwipeRecyclerView>(R.id.tvTemplate).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        templateAdapter = TemplateAdapter(templateModels)
        // These three flags are set before the adapter is attached to the RecyclerView, so the
        // first bind already uses them.
        templateAdapter?.setSelect(true)
        templateAdapter?.setShowTouch(false)
        templateAdapter?.setShowLeftSendType(false)
        findViewById<SwipeRecyclerView>(R.id.tvTemplate).adapter = templateAdapter
    }

    override fun initListener() {
        // If initView has not created the adapter yet, the null-checked call skips registration
        // and taps would return nothing.
        templateAdapter?.setMRVItemClickListener(object :OnRvItemClickListener<Template>{
            override fun onItemClick(view: View, position: Int, data: Template) {
                val intent = Intent()
                intent.putExtra("id",data.id)
                intent.putExtra("content",data.content)
                intent.putExtra("name",data.name)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
    }

    override fun requestData() {
        // The loading popup comes from the base activity; each outcome callback below dismisses it
        // and stops both the refresh and load-more indicators, so neither stays spinning.
        loadingPopupWindows?.showPopupWindow(window.decorView)
        ApiManager.getInstance()
            .requestSelectContentTemplateList(pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<TemplateModel>>() {
                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()

                    val data = t.data
                    if (data != null) {
                        // Each response replaces the list instead of appending, so the screen
                        // holds only the latest page.
                        templateModels.clear()
                        templateModels.addAll(data.data)
                        // A short page marks the end: with pageSize 10, a response of 7 templates
                        // sets hasMore to false, while a full page of 10 leaves it unchanged.
                        if (data.data.size < pageSize) {
                            hasMore = false
                        }
                        templateAdapter?.notifyDataSetChanged()
                    }
                    // Checked even when data is null, so a null payload on an empty list still
                    // shows the empty state.
                    if (templateModels.isEmpty()) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                    } else {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                    }
                }

                // Unlike the network-error path, an API failure shows no toast, and the list keeps
                // its previous contents.
                override fun onFailure(t: ApiException?) {
                    loadingPopupWindows?.dismissPopupWindows()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    loadingPopupWindows?.dismissPopupWindows()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }
}
