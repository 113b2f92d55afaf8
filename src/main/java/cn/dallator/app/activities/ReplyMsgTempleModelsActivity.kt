/*
 * Shows a paged list of reply-message templates and returns the one the user taps to the calling
 * screen as an activity result. Pull-to-refresh goes back to page one and clears the list, and
 * load-more moves pageNo forward. Both then call requestData, whose subscriber appends the page
 * and sets hasMore from the page's size. The inherited isRefresh, pageNo, hasMore and pageSize are
 * shared between the refresh listener and the subscriber, so isRefresh must be set before each
 * request. A failed load-more takes its page increment back.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.adapter.ReplyMsgModelsAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.ToastUtils

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ReplyMsgModel
import com.dalvovex.networkapi.api.model.Template

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_reply_msg_temple_modes.*

class ReplyMsgTempleModelsActivity : BaseActivity() {
    var adapter: ReplyMsgModelsAdapter ?= null
    // Changed in place on refresh and on each successful page, and each change is followed by
    // notifyDataSetChanged on the adapter built from it.
    var datas: ArrayList<Template> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_reply_msg_temple_modes

    override fun initView() {
        adapter = ReplyMsgModelsAdapter(datas)
        replyMsgModelsRecycleView.adapter = adapter

        adapter?.setMRVItemClickListener(object : OnRvItemClickListener<Template>{
            override fun onItemClick(view: View, position: Int, data: Template) {
                //搞一下 数据 传回到上一个界面去
                var it = Intent()
                // The caller gets the id as a string and the content under tempId and tempContent,
                // together with RESULT_OK.
                it.putExtra("tempId", data.id.toString())
                it.putExtra("tempContent", data.content)
                setResult(Activity.RESULT_OK, it)
                finish()
            }
        })

        refresh.setEnableOverScroll(false)
    }

    override fun initListener() {
        refresh.setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = true
                pageNo = 1
                hasMore = true
                // Clearing here empties the list at once, and onSuccess clears again because
                // isRefresh is set, so the new first page replaces whatever is shown.
                datas.clear()
                adapter?.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = false
                // hasMore becomes false only in onSuccess, when a page comes back shorter than
                // pageSize.
                if (hasMore){
                    pageNo ++
                    requestData()
                }else{
                    ToastUtils.showCustomToast("没有更多了")
                    // No request is sent on this path, so the load-more indicator has to be ended
                    // here.
                    refresh.finishLoadmore()
                }
            }
        })
    }

    override fun requestData() {
        showLoading()
        ApiManager.getInstance().requestReplyMsgModelsList(pageNo, pageSize)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ReplyMsgModel>>(){
                    // Both refresh and load-more indicators are finished because this subscriber
                    // serves either kind of request.
                    override fun onFailure(t: ApiException) {
                        dismissLoadingView()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        // Undoes the increment made in onLoadMore so the next load-more asks for
                        // the same page again; a refresh leaves pageNo at 1.
                        if (!isRefresh) pageNo--
                    }

                    override fun onSuccess(t: BaseResponse<ReplyMsgModel>) {
                        dismissLoadingView()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        if (isRefresh){
                            datas.clear()
                        }

                        val modelBody = t.data

                        modelBody?.let {
                            datas.addAll(modelBody.data)
                            adapter?.notifyDataSetChanged()

                            // A short page ends paging: with pageSize 10, a page of 7 sets hasMore
                            // false, while a full page of 10 keeps it true, and the next load-more
                            // may then get an empty page.
                            if (modelBody.data.size < pageSize){
                                hasMore = false
                            }
                        }

                        // The empty view is chosen from the whole list built so far, not from the
                        // last page, so an empty later page keeps the content visible.
                        if (datas.isEmpty()){
                            refreshStatusView?.showEmpty()
                        }else{
                            refreshStatusView?.showContent()
                        }
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        if (!isRefresh) pageNo--
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }
}
