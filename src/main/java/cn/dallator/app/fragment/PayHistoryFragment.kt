/*
 * Shows a paged list of top-up records for a date range, plus the running total, inside a
 * pull-to-refresh layout. initView wires up the list, item clicks and the refresh callbacks.
 * onResume triggers the first load while the list is empty. requestDataList fetches one page using
 * the inherited pageNo, pageSize, hasMore and isRefresh state. A refresh resets that state and
 * clears the list before fetching page 1, while load-more advances pageNo only while hasMore is
 * true, and each response appends rows and updates the total and the empty/content status view.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.activities.PayFinishDetailActivity
import cn.dallator.app.adapter.PayTopUpHistoryAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView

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

import java.util.ArrayList

/**
 * 充值记录页面
 */
class PayHistoryFragment : BaseFragment() {

    /**
     * Defaults to the whole day the fragment instance was created: the date from
     * TimeUtils.getDetailDate2 gets 00:00:00 here and 23:59:59 below, and it is not recomputed per
     * request.
     */
    var beginIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"
    var endIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"

    private var payHistoryAdapter: PayTopUpHistoryAdapter? = null

    /**
     * The adapter holds this same list, so rows change only by mutating it in place and calling
     * notifyDataSetChanged.
     */
    private val payHistoryModels = ArrayList<PayHistory>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_history
    }

    override fun initView() {
        //充值历史记录列表
        view!!.findViewById<RecyclerView>(R.id.tvPayList).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        payHistoryAdapter = PayTopUpHistoryAdapter(payHistoryModels)
        payHistoryAdapter?.type=0

        view!!.findViewById<RecyclerView>(R.id.tvPayList).adapter = payHistoryAdapter
        payHistoryAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<PayHistory> {
            override fun onItemClick(view: View, position: Int, data: PayHistory) {
                if (!TextUtils.isEmpty(data.id)) {
                    // The order id reaches the detail screen through shared preferences under the
                    // key order_id, not as an Intent extra; rows with an empty id open nothing.
                    SharedPreferencesUtils.getInstance().put("order_id", data.id)
                    val intent = Intent(activity, PayFinishDetailActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        // Placeholder total until the first successful response replaces it with sumMoney.
        view!!.findViewById<TextView>(R.id.tvSumPay).text = "累计充值：0.00"
        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                onRefreshData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                if (hasMore) {
                    // Advanced before requesting; the failure handlers step it back, so a failed
                    // page 3 leaves pageNo at 2 and the next load-more retries page 3.
                    pageNo += 1
                    requestDataList()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    // No request runs on this path, so the load-more spinner has to be closed
                    // here.
                    view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }
        })
    }

    fun onRefreshData() {
        isRefresh = true
        pageNo = 1
        hasMore = true
        // onSuccess appends, so without this clear a refresh would show page 1 twice.
        payHistoryModels.clear()
        payHistoryAdapter?.notifyDataSetChanged()
        if (view!!.findViewById<CustomRefreshLayout>(R.id.refresh) != null) {
            requestDataList()
        }

    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        // Loads only when nothing is shown, so returning from the detail screen keeps the current
        // list and page, while an empty result is re-requested on every resume.
        if (payHistoryModels.isEmpty()) {
            requestDataList()
        }
    }

    private fun requestDataList() {
        // Skips the request when the fragment is not attached, since every callback reads view.
        if (!isAdded) {
            return
        }
        ApiManager.getInstance().requestPayHistoryTypeList(beginIntoTime, endIntoTime,
                pageNo, pageSize, 0)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<PayHistoryModel>>() {
                    override fun onFailure(t: ApiException) {
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                        // Only a failed load-more past page 1 rolls the page back; a refresh stays
                        // on page 1.
                        if (!isRefresh && pageNo > 1) {
                            pageNo -= 1
                        }
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onSuccess(t: BaseResponse<PayHistoryModel>) {
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                        loadingPopupWindows?.dismissPopupWindows()
                        val payHistoryModel = t.data
                        if (payHistoryModel != null) {
                            this@PayHistoryFragment.payHistoryModels.addAll(payHistoryModel.orderList)
                            payHistoryAdapter?.notifyDataSetChanged()
                            view!!.findViewById<TextView>(R.id.tvSumPay).text = "累计充值：" + payHistoryModel.sumMoney
                            // A short page marks the end: with a pageSize of 10, a page of 7
                            // orders sets hasMore false, so the next load-more only shows the
                            // toast.
                            if (payHistoryModel.orderList.size < pageSize) {
                                hasMore = false
                            }
                        }
                        // Also runs when data is null, so a null first response shows the empty
                        // state.
                        if (payHistoryModels.isEmpty()) {
                            view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                        } else {
                            view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored in the inherited field; each new request overwrites the previous
                        // reference.
                        disposable = d
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
                        view!!.findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                        if (!isRefresh && pageNo > 1) {
                            pageNo -= 1
                        }
                        loadingPopupWindows?.dismissPopupWindows()
                    }
                })
    }

}
