/*
 * Lists paged deduction records (history type 2) for a time window that defaults to today, from
 * midnight to 23:59:59, with a running total above the list. requestData fetches the page for the
 * current pageNo and appends it to payHistoryModels; the adapter holds that same list, so
 * notifyDataSetChanged is enough to redraw it. Pull-to-refresh resets paging and clears the list
 * before fetching, and load-more advances pageNo only while hasMore is true. pageNo, pageSize,
 * hasMore and isRefresh come from BaseFragment and are shared across these paths.
 */
package cn.dallator.app.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import cn.dallator.app.R
import cn.dallator.app.adapter.PayTopUpHistoryAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils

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

class DeductionFragment : BaseFragment() {
    // The adapter wraps this same list, so every change to it needs a matching notify call.
    private val payHistoryModels = ArrayList<PayHistory>()
    private var payHistoryAdapter: PayTopUpHistoryAdapter? = null
    // Both bounds are computed once at construction, so a fragment kept alive past midnight still
    // queries the day it was created.
    var beginIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"
    var endIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_history
    }

    override fun initView() {
        tvPayList.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        payHistoryAdapter = PayTopUpHistoryAdapter(payHistoryModels)
        // Set to 2, the same value passed as the history type in requestData.
        payHistoryAdapter?.type = 2
        tvPayList.adapter = payHistoryAdapter
        // Placeholder until the first successful response replaces it with sumMoney.
        tvSumPay.text = "累计扣款：0.00"
    }

    override fun requestData() {
        // Skips the request while the fragment is not attached, because the callbacks touch its
        // views.
        if (!isAdded) {
            return
        }
        ApiManager.getInstance()
            .requestPayHistoryTypeList(beginIntoTime, endIntoTime, pageNo, pageSize, 2)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<PayHistoryModel>>(){
                // On failure only the spinners and the loading popup are stopped; the list and
                // pageNo keep their values, so a failed load-more leaves pageNo already advanced.
                override fun onFailure(t: ApiException) {
                    refresh?.finishRefreshing()
                    refresh?.finishLoadmore()
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept in the base fragment's disposable field.
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<PayHistoryModel>) {
                    refresh?.finishRefreshing()
                    refresh?.finishLoadmore()
                    loadingPopupWindows?.dismissPopupWindows()
                    t.data?.let {
                        // Pages are appended rather than replaced, so a refresh depends on
                        // onRefreshData having cleared the list first.
                        payHistoryModels.addAll(it.orderList)
                        payHistoryAdapter?.notifyDataSetChanged()
                        tvSumPay.text = "累计扣款：${it.sumMoney}"
                        // A short page ends paging: with a pageSize of 20, for example, a page of
                        // 12 rows sets hasMore to false, and the next load-more only shows the
                        // no-more toast.
                        if (it.orderList.size < pageSize){
                            hasMore = false
                        }
                    }
                    // The empty view is chosen from the whole accumulated list, not from the last
                    // page alone.
                    if (payHistoryModels.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }
                }

                // This handler only shows a toast; it does not stop the spinners itself.
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

            })
    }

    override fun initListener() {
        refresh.setOnRefreshListener(object :RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                onRefreshData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                if (hasMore) {
                    pageNo += 1
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    // No request runs in this branch, so the load-more spinner has to be stopped
                    // here.
                    refresh.finishLoadmore()
                }
            }
        })
    }

    // Order matters: paging state and the list are reset and the adapter is notified before the
    // request, so the first page replaces the stale rows instead of being added after them.
    fun onRefreshData() {
        isRefresh = true
        pageNo = 1
        hasMore = true
        payHistoryModels.clear()
        payHistoryAdapter?.notifyDataSetChanged()
        requestData()

    }



}
