/*
 * Shows the user's past feedback in a paged list that supports pull-to-refresh and load-more. Both
 * gestures change the paging fields inherited from BaseFragment (pageNo, isRefresh, hasMore) and
 * then call requestData. requestData queries one page from ApiManager using pageNo and pageSize
 * and keeps the subscription in disposable. setLayoutData then either replaces the list (on
 * refresh) or appends to it (on load-more). Success, failure and network error each stop both the
 * refresh and the load-more indicators, so the layout is never left spinning.
 */
package cn.dallator.app.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.FeedBackAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.FeedBackModel
import com.dalvovex.networkapi.api.model.FeedBackQueryModel

import io.reactivex.disposables.Disposable

class MineFeedBackListFragment : BaseFragment() {
    private lateinit var feedBackAdapter: FeedBackAdapter
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is then told to
     * redraw.
     */
    private val feedBacks = ArrayList<FeedBackModel>()
    override fun getLayoutId() = R.layout.fragment_feed_back_list

    override fun initView() {
        (requireView().findViewById<View>(R.id.rvMineFeedBack)!! as RecyclerView)
            .setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        feedBackAdapter = FeedBackAdapter(feedBacks)
        (requireView().findViewById<View>(R.id.rvMineFeedBack)!! as RecyclerView).setAdapter(feedBackAdapter)
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener { v: View? ->
            if (activity != null) {
                activity!!.finish()
            }
        }
        // 反馈列表刷新
        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).setOnRefreshListener(object :
            RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                loadMore()
            }
        })
    }

    override fun requestData() {
        if (activity != null) {
            ApiManager.getInstance().requestFeedBackQuery(
                pageNo,
                pageSize
            )
                .compose<BaseResponse<FeedBackQueryModel>>(SchedulersUtil.applyApiSchedulers<BaseResponse<FeedBackQueryModel>>())
                .subscribe(object : ApiSubscriber<BaseResponse<FeedBackQueryModel>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onSuccess(response: BaseResponse<FeedBackQueryModel>) {
                        // A response with null data leaves the list as it is, but the indicators
                        // below are still stopped.
                        response.data?.let { setLayoutData(it) }
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishRefreshing()
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishLoadmore()
                    }

                    override fun onFailure(t: ApiException?) {
                        // A failed load-more rolls back the increment made in loadMore. For
                        // example, if page 3 fails, pageNo returns to 2 and the next load-more
                        // asks for page 3 again.
                        if (!isRefresh) {
                            pageNo = pageNo - 1
                        }
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishRefreshing()
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishLoadmore()
                        ToastUtils.showToastShot("请求失败")
                    }

                    override fun onNetWorkError() {
                        if (!isRefresh) {
                            pageNo = pageNo - 1
                        }
                        // The toast is posted through the back button's message queue instead of
                        // being shown directly from this callback.
                        requireView().findViewById<View?>(R.id.ivBack)?.post { ToastUtils.showToastShot("请检查网络") }
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishRefreshing()
                        (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishLoadmore()
                    }
                })
        }
    }

    private fun setLayoutData(response: FeedBackQueryModel) {
        val models = response.data
        val hasMore = this.hasMore
        val totalItem = models.size
        val pageSize = response.pageSize
        // A full page means there may be more. With pageSize 10, receiving 10 items keeps hasMore
        // true, while receiving 7 makes the next load-more stop with "没有更多了" instead of sending a
        // request.
        this.hasMore = totalItem >= this.pageSize
        // An empty page leaves feedBacks untouched, even on refresh, so the earlier items stay on
        // screen.
        if (models.size > 0) {
            if (isRefresh) {
                feedBacks.clear()
            }
            feedBacks.addAll(models)
            feedBackAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The paging fields are set before requestData because requestData and its callbacks read
     * them.
     */
    private fun refresh() {
        isRefresh = true
        pageNo = 1
        hasMore = true
        requestData()
    }

    private fun loadMore() {
        isRefresh = false
        // When no more pages exist, no request is sent, so the indicators are stopped here instead
        // of in a callback.
        if (hasMore) {
            pageNo = pageNo + 1
            requestData()
        } else {
            ToastUtils.showCustomToast("没有更多了")
            (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishRefreshing()
            (requireView().findViewById<View>(R.id.refreshFeedBack)!! as CustomRefreshLayout).finishLoadmore()
        }
    }
}
