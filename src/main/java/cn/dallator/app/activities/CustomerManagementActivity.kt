/*
 * Shows a paged customer list that can be filtered by a tag group. requestData loads a page,
 * unfiltered or through requestDataByGroup when tagGroup is non-empty, and also reloads the tag
 * groups shown in the popup. Pull-to-refresh, a RESULT_OK return for request 100 and picking a
 * group all reset to page 1 and clear the list before reloading, while load-more appends the next
 * page as long as hasMore holds. customerList and count are public so that CustomerDeleteCallback
 * and CustomerDeleteSubscriber can change them after a delete.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.CustomerListAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.SelectGroupWindows
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.CustomerModel
import com.dalvovex.networkapi.api.model.TagGroup

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_customer_management.*

class CustomerManagementActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_management;
    }

    // Holds the server's total from the latest list reply, not the number of loaded rows. A delete
    // lowers it locally.
    var count = 0
    lateinit var customerListAdapter: CustomerListAdapter;
    private var selectGroupWindows: SelectGroupWindows? = null
    // This same instance is the adapter's backing list. Every change to it is followed by
    // notifyDataSetChanged.
    val customerList = ArrayList<Customer>()
    // Handed to the popup when the popup is created. After that it is cleared and refilled in
    // place, never reassigned.
    private var tagGroups = ArrayList<TagGroup>()
    // An empty value (or null, for TextUtils.isEmpty) means the list is unfiltered. It is set only
    // by the popup's type-2 callback.
    private var tagGroup: String? = ""
    override fun initListener() {
        rvCm.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        customerListAdapter = CustomerListAdapter(customerList);
        rvCm.adapter = customerListAdapter
        // Request code 100 makes a successful return reload the list in onActivityResult.
        customerListAdapter.mRVItemClickListener = object : OnRvItemClickListener<Customer> {
            override fun onItemClick(view: View, position: Int, data: Customer) {
                val intent = Intent(this@CustomerManagementActivity, CustomerCreateActivity::class.java)
                intent.putExtra("phone", data.mobile)
                startActivityForResult(intent, 100)
            }

        };
        rvCm.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this));
        // The adapter reports a delete with type 1 and the item's position.
        customerListAdapter.singleCallback = CustomerDeleteCallback(this)
        rlCMAdd.setOnClickListener {
            val intent = Intent(this@CustomerManagementActivity, CustomerCreateActivity::class.java)
            startActivityForResult(intent, 100)
        }
        rlDate.setOnClickListener {
            showTagGroupDialog()
        }
        flCMSearch.setOnClickListener {
            startActivity(Intent(this@CustomerManagementActivity, CustomerSearchActivity::class.java))
        }
        // Refresh empties the list before requesting, so page 1 replaces the old rows. Load-more
        // keeps the rows and appends to them.
        refreshCm.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = true
                pageNo = 1
                hasMore = true
                customerList.clear()
                customerListAdapter.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = false
                // hasMore turns false once a reply holds fewer than pageSize rows. For example,
                // with pageSize 20, a reply of 7 rows stops further paging. A final page of
                // exactly 20 rows leaves it true, so one more request returns an empty page.
                if (hasMore) {
                    pageNo += 1
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refreshCm.finishLoadmore()
                }
            }
        })
    }

    // The list request and the tag-group request run concurrently. The handlers of both call
    // dismissLoadingView.
    override fun requestData() {
        showLoading()
        if (TextUtils.isEmpty(tagGroup)) {
            ApiManager.getInstance().requestCustomerManagementList(pageNo, pageSize).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<CustomerModel>>() {
                override fun onFailure(t: ApiException?) {
                    // A failed load-more goes back to the page that did not arrive, so the next
                    // load-more asks for it again. Page 1 is never lowered.
                    if (pageNo > 1) pageNo -= 1
                    showNormalView()
                    dismissLoadingView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<CustomerModel>) {
                    showNormalView()
                    multipleStatusView.showContent()
                    dismissLoadingView()
                    t.data?.let {
                        // The rows are appended. Callers that start over have already cleared the
                        // list.
                        customerList.addAll(it.data)
                        if (it.data.size < pageSize) {
                            hasMore = false
                        }
                        customerListAdapter.notifyDataSetChanged()
                        count = it.count
                        tvSumCount.text = "共" + it.count + "条数据"
                    }
                    if (customerList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    }
                }

                override fun onNetWorkError() {
                    if (pageNo > 1) pageNo -= 1
                    showNormalView()
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }

            })
        } else {
            requestDataByGroup()
        }
        // Runs on every requestData call, load-more included. The popup is refreshed only when
        // data is non-null.
        ApiManager.getInstance().requestTagGroupList().compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<ArrayList<TagGroup>>>() {
            override fun onFailure(t: ApiException?) {
                dismissLoadingView()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<ArrayList<TagGroup>>) {
                dismissLoadingView()
                t.data?.let {
                    tagGroups.clear()
                    tagGroups.addAll(it)
                    selectGroupWindows?.notifyItemAll()
                }
            }

            override fun onNetWorkError() {
                dismissLoadingView()
                ToastUtils.showToastShot("请检查网络")
            }

        })
    }

    fun showNormalView() {
        refreshCm.finishRefreshing()
        refreshCm.finishLoadmore()
    }

    private fun showTagGroupDialog() {
        // The popup is built once. Its callback and its tag-group list are attached only at that
        // point.
        if (selectGroupWindows == null) {
            selectGroupWindows = SelectGroupWindows(this)
            selectGroupWindows?.singleCallback = object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    if (type == 2) {
                        // Type 2 carries the selected group name. A null value falls back to the
                        // fixed label, which is then sent as the filter.
                        tagGroup = if (text != null) {
                            text as String
                        } else {
                            "分组标签"
                        }
                        tvDate.text = tagGroup
                        pageNo = 1
                        hasMore = true
                        customerList.clear()
                        customerListAdapter.notifyDataSetChanged()
                        // This calls requestDataByGroup directly, so no loading view is shown and
                        // the tag groups are not fetched again.
                        requestDataByGroup()
                    }
                }
            }
            selectGroupWindows?.setTagGroups(tagGroups)
        }
        // An already open popup is closed first, so the popup is shown fresh each time.
        if (selectGroupWindows != null && selectGroupWindows!!.isShowPopup == true) {
            selectGroupWindows?.dismissPopupWindows()
        }
        selectGroupWindows?.showPopupWindow(window.decorView)
    }

    // Uses the same success and failure handling as the unfiltered request in requestData, with
    // tagGroup passed as the filter.
    private fun requestDataByGroup() {
        ApiManager.getInstance().requestSelectByGroupList(pageNo, pageSize, tagGroup).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<CustomerModel>>() {
            override fun onFailure(t: ApiException?) {
                if (pageNo > 1) pageNo -= 1
                showNormalView()
                dismissLoadingView()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<CustomerModel>) {
                showNormalView()
                multipleStatusView.showContent()
                dismissLoadingView()
                t.data?.let {
                    customerList.addAll(it.data)
                    if (it.data.size < pageSize) {
                        hasMore = false
                    }
                    customerListAdapter.notifyDataSetChanged()
                    count = it.count
                    tvSumCount.text = "共" + it.count + "条数据"
                }
                if (customerList.isEmpty()) {
                    multipleStatusView.showEmpty()
                }
            }

            override fun onNetWorkError() {
                if (pageNo > 1) pageNo -= 1
                showNormalView()
                dismissLoadingView()
                ToastUtils.showToastShot("请检查网络")
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the add button and an item click use request code 100, so a successful return from
        // either reloads from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            isRefresh = true
            pageNo = 1
            hasMore = true
            customerList.clear()
            customerListAdapter.notifyDataSetChanged()
            requestData()

        }
    }
}
