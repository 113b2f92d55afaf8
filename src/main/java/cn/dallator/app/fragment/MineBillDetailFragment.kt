/*
 * Shows a paged list of bill records with pull-to-refresh and load-more. A refresh resets pageNo
 * to 1 and hasMore to true, then calls requestData. Load-more advances pageNo only while hasMore
 * holds. requestData fetches one page for the current pageNo and pageSize. On success,
 * setLayoutData replaces or extends the shared mBillDetails list that the adapter renders, and
 * every outcome ends in finishRequest to stop the refresh layout's indicators. On failure, pageNo
 * steps back so the next load-more asks for the same page again.
 */
package cn.dallator.app.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BillDetailsAdapter
import cn.dallator.app.base.BaseFragment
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
import com.dalvovex.networkapi.api.model.BillDetailModel

import io.reactivex.disposables.Disposable

class MineBillDetailFragment : BaseFragment() {

    /**
     * Backing list handed to the adapter in initView; it is changed in place and the adapter
     * notified, so this same instance must stay in use for the adapter to see new rows.
     */
    private val mBillDetails = ArrayList<BillDetailModel>()
    private lateinit var mBillDetailsAdapter: BillDetailsAdapter

    override fun getLayoutId(): Int = R.layout.fragment_mine_bill_details

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvMineBillDetails).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mBillDetailsAdapter = BillDetailsAdapter(mBillDetails)
        requireView().findViewById<RecyclerView>(R.id.rvMineBillDetails).adapter =
            mBillDetailsAdapter
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshBillDetails)
            .setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                    // Starting over from page 1 makes setLayoutData clear the old rows when the
                    // response arrives.
                    pageNo = 1
                    hasMore = true
                    requestData()
                    // Stops the refresh indicator after 3000 ms even if no response has come yet;
                    // view?. is used because the fragment's view may be gone by then.
                    refreshLayout?.postDelayed(Runnable {
                        view?.findViewById<CustomRefreshLayout>(R.id.refreshBillDetails)
                            ?.finishRefreshing()
                    }, 3000)
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    // hasMore is cleared by setLayoutData once a page comes back shorter than
                    // pageSize, so this branch stops further requests.
                    if (hasMore) {
                        pageNo++
                        requestData()
                    } else {
                        ToastUtils.showCustomToast("没有更多了")
                        requireView().findViewById<CustomRefreshLayout>(R.id.refreshBillDetails)
                            .finishLoadmore()
                    }
                }
            })
    }

    private fun setLayoutData(list: ArrayList<BillDetailModel>) {
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
        // Page 1 replaces the list; later pages are appended to the rows already shown.
        if (pageNo == 1) {
            mBillDetails.clear()
        }
        mBillDetails.addAll(list)
        mBillDetailsAdapter.notifyDataSetChanged()
        // A short page marks the end: with a pageSize of 20, a page of 13 rows sets hasMore to
        // false, while a full page of 20 leaves it true and the next load-more requests pageNo +
        // 1.
        if (list.size < pageSize){
            hasMore = false
        }
        // Checked after merging, so the empty view appears only when no rows are held at all, not
        // when a later page comes back empty.
        if (mBillDetails.isEmpty()) {
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
        }
    }

    override fun requestData() {
        activity?.apply {
            ApiManager.getInstance().requestBillListQuery(pageNo, pageSize)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<BillDetailModel>>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onSuccess(t: BaseResponse<ArrayList<BillDetailModel>>) {
                        // A null data payload leaves the list untouched but still ends the
                        // indicators.
                        t.data?.apply { setLayoutData(this) }
                        finishRequest()
                    }

                    override fun onFailure(t: ApiException?) {
                        finishRequest()
                        // Undoes the pageNo++ from onLoadMore so a retry requests the same page;
                        // page 1 is never decremented.
                        if (pageNo > 1) pageNo--
                        ToastUtils.showToastShot("请求失败")
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                        finishRequest()
                        if (pageNo > 1) pageNo--
                    }
                })
        }
    }

    private fun finishRequest() {
        // The refresh indicator is stopped only for page 1 requests, while finishLoadmore is
        // called for every outcome.
        if (pageNo == 1) {
            requireView().findViewById<CustomRefreshLayout>(R.id.refreshBillDetails)
                .finishRefreshing()
        }
        requireView().findViewById<CustomRefreshLayout>(R.id.refreshBillDetails).finishLoadmore()
    }
}
