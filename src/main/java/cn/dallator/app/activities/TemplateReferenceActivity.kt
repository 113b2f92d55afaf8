/*
 * Shows reference templates filtered by category. requestData fetches the categories and builds
 * one radio button per category, using the category id as the view id; checking a button resets
 * paging and loads page 1 through requestList. Pull-to-refresh reloads page 1 of the current
 * categoryId, and load-more asks for the next page until a short page clears hasMore. pageNo,
 * pageSize, hasMore and isRefresh are inherited members shared by all these paths. The templates
 * list is the same list the adapter holds, so it is changed in place and then notified.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import cn.dallator.app.R
import cn.dallator.app.adapter.TemplateAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.ToastUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_reference_template.*

class TemplateReferenceActivity : BaseActivity(){
    // Holds the category of the last list request, which refresh and load-more reuse; it stays 0
    // until a category is requested.
    private var categoryId : Int = 0
    private var templateAdapter : TemplateAdapter? = null
    // This list is passed to the adapter in initView, so clearing or appending here changes what
    // the list shows once notifyDataSetChanged runs.
    private val templates = arrayListOf<Template>()
    override fun getLayoutId(): Int {
        return R.layout.activity_reference_template
    }

    override fun initView() {
        rlTemplates.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        templateAdapter = TemplateAdapter(templates)
        templateAdapter?.setDownLoad(true)
        templateAdapter?.setShowTypeIcon(true)
        rlTemplates.adapter = templateAdapter
    }

    override fun initListener() {
        templateAdapter?.setSingleCallback(object : SingleCallback<Int,Any> {
            // The second argument carries the tapped item's position, which is cast to Int for the
            // download.
            override fun onSingleCallback(type: Int?, position: Any?) {
                type?.let {
                    // type 2 is the download action
                    if (it == 2) {
                        downloadTemplate(position as Int)
                    }
                }
            }

        })

        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Clearing before the request means page 1 results append to an empty list rather
                // than after stale items.
                isRefresh = true
                pageNo = 1
                hasMore = true
                templates.clear()
                templateAdapter?.notifyDataSetChanged()
                requestList(categoryId)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // hasMore turns false once a page returns fewer than pageSize items. Further pulls
                // then only show a toast and end the load-more state.
                if (hasMore) {
                    pageNo += 1
                    requestList(categoryId)
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refresh.finishLoadmore()
                }
            }
        })

        // Each button's id was set to its category id in requestData, so checkedId is passed
        // straight through as the category to load. The programmatic check of the first button in
        // requestData also lands here, which triggers the first list load.
        rvIndustry.setOnCheckedChangeListener { group, checkedId ->
            run {
                isRefresh = true
                pageNo = 1
                hasMore = true
                templates.clear()
                templateAdapter?.notifyDataSetChanged()
                requestList(checkedId)
            }
        }

        commonTitleView.setRightIconClick(View.OnClickListener {
            startActivity(Intent(this@TemplateReferenceActivity,TemplateSearchActivity::class.java))
        })
    }

    /**
     * 下载模板按照id
     */
    fun downloadTemplate(position: Int) {
        // The index is clamped: an empty list returns early, and a position at or past the end
        // uses the last item. For example, position 5 with 3 templates downloads templates[2].
        var templatePosi = position
        if (templates.isEmpty()) {
            return
        }
        if (position >= templates.size ) {
            templatePosi = templates.size - 1
        }
        ApiManager.getInstance()
            .requestDownloadTemplateByID(templates[templatePosi].id)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求出错")
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // The server's message in data is shown as a toast; null data shows nothing.
                    t.data?.let {
                        ToastUtils.showCustomToast(it)
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

            })
    }

    fun requestList(id : Int) {
        // The category is recorded before the request, so later refresh and load-more calls ask
        // for the same category whatever this request's outcome.
        categoryId = id
        ApiManager.getInstance()
            .requestTemplateList(pageNo,pageSize,id)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<TemplateModel>>(){
                override fun onFailure(t: ApiException?) {
                   showNormalView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    showNormalView()
                    t.data?.let {
                        // An empty page adds nothing and leaves hasMore unchanged. With pageSize
                        // 10, a page of 7 items is appended and clears hasMore.
                        if (it.data.isNotEmpty()) {
                            templates.addAll(it.data)
                            templateAdapter?.notifyDataSetChanged()
                            if (it.data.size < pageSize) {
                               hasMore = false
                            }
                        }
                        if (templates.isEmpty()) {
                            multipleStatusView.showEmpty()
                        }
                        // Shows the empty state only when no templates have been loaded across all
                        // pages, otherwise the content. With null data neither branch runs,
                        // leaving the content view set by showNormalView.
                        if (templates.isEmpty()) {
                            multipleStatusView.showEmpty()
                        } else {
                            multipleStatusView.showContent()
                        }
                    }
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    override fun requestData() {
        // The loading popup covers only the category fetch; every callback dismisses it.
        loadingPopupWindows?.showPopupWindow(window.decorView)
        ApiManager.getInstance()
            .requestCategoryList()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<Template>>>() {
                override fun onFailure(t: ApiException?) {
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ArrayList<Template>>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    t.data?.let {
                        if (it.isNotEmpty()) {
                            for (i in 0 until it.size) {
                                val view = LayoutInflater.from(this@TemplateReferenceActivity).inflate(R.layout.item_template_reference,null,false) as RadioButton
                                view.id = it[i].id
                                view.text = it[i].name
                                // With four or fewer categories each button gets an equal share of
                                // the screen width; for example, 1080 px across 3 buttons gives
                                // 360 each. With more categories the layout's own width is kept.
                                if (it.size <= 4) {
                                    view.width = DeviceUtils.getScreenWidth(this@TemplateReferenceActivity) / it.size
                                }
                                rvIndustry.addView(view)
                            }
                            // Checking the first button fires the group's listener, which loads
                            // that category's first page. An empty category list creates no
                            // buttons and requests no templates.
                            val view = rvIndustry.getChildAt(0) as RadioButton
                            view.isChecked = true
                        }
                    }
                }

                override fun onNetWorkError() {
                    loadingPopupWindows?.dismissPopupWindows()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Runs on every outcome of a list request, ending both the refresh and the load-more
    // animation, whichever one is active.
    fun showNormalView() {
        multipleStatusView.showContent()
        refresh.finishRefreshing()
        refresh.finishLoadmore()
    }
}
