/*
 * Shows a paged list of payment records requested with type 1 for the current day, along with a
 * running sum. requestData fetches one page for beginIntoTime to endIntoTime using the inherited
 * pageNo and pageSize, then appends the results to payHistoryModels, the list the adapter
 * displays. It switches the status view between the empty and content states. Pull-to-refresh goes
 * through onRefreshData, which resets paging and clears the list before fetching. Load-more
 * advances pageNo only while hasMore is set, and a short page clears hasMore.
 */
package cn.dallator.app.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.PayTopUpHistoryAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.PayHistory
import com.dalvovex.networkapi.api.model.PayHistoryModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_pay_history.*

class GiveAwayFragment : BaseFragment() {

    private var payHistoryAdapter: PayTopUpHistoryAdapter? = null
    // Same list instance handed to the adapter in initView; it is changed in place, so
    // notifyDataSetChanged follows each change.
    private val payHistoryModels = ArrayList<PayHistory>()
    // Day bounds come from the clock when the fragment is created, giving the date plus "
    // 00:00:00" through the date plus " 23:59:59"; these public vars are read on every request.
    var beginIntoTime: String = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"
    var endIntoTime: String = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_history
    }

    override fun initView() {
        tvPayList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        payHistoryAdapter = PayTopUpHistoryAdapter(payHistoryModels)
        payHistoryAdapter?.type = 1
        tvPayList.adapter = payHistoryAdapter
        tvSumPay.text = "累计赠送：0.00"
    }

    override fun requestData() {
        // Skips the request when the fragment is not attached, because the callbacks use view and
        // resources.
        if (!isAdded) return
        ApiManager.getInstance()
            .requestPayHistoryTypeList(beginIntoTime, endIntoTime, pageNo, pageSize,1)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<PayHistoryModel>>() {
                override fun onFailure(t: ApiException) {
                    loadingPopupWindows?.dismissPopupWindows()
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<PayHistoryModel>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                    val model = t.data
                    if (model != null) {
                        // Appends rather than replaces, so earlier pages stay visible;
                        // onRefreshData clears the list first to avoid duplicates.
                        payHistoryModels.addAll(model.orderList)
                        payHistoryAdapter?.notifyDataSetChanged()
                        tvSumPay.text = "累计赠送：${model.sumMoney}"
                        // A page shorter than pageSize is treated as the last one: with pageSize
                        // 10 and 7 rows, hasMore turns false and the next load-more only shows a
                        // toast.
                        if (model.orderList.size < pageSize) {
                            hasMore = false
                        }
                    }
                    // Runs even when data is null, so an empty or missing first page shows the
                    // empty state.
                    if (payHistoryModels.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    override fun initListener() {
        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                onRefreshData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                // Marks this as a load-more rather than a refresh; pageNo is incremented before
                // requestData so the next page is fetched.
                isRefresh = false
                if (hasMore) {
                    pageNo++
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    // The load-more animation is finished here because no request runs to finish
                    // it.
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }
        })
    }

    // Order matters: pageNo must be 1 and the list cleared before requestData runs, since the
    // request reads pageNo and onSuccess appends to the list.
    fun onRefreshData() {
        isRefresh = true
        pageNo = 1
        hasMore = true
        payHistoryModels.clear()
        payHistoryAdapter?.notifyDataSetChanged()
        requestData()
    }
}
