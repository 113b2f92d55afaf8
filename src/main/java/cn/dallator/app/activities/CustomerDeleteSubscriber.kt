/*
 * Handles the server's reply to one customer delete for CustomerManagementActivity. On success it
 * updates the activity's list, adapter, total count and empty state. On failure it only stops the
 * refresh and load-more animations. Its disposable is registered with the activity.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_customer_management.*

class CustomerDeleteSubscriber(private val activity: CustomerManagementActivity, private val position: Int) : ApiSubscriber<BaseResponse<String>>() {
    // This is captured when the subscriber is built, so a later change in the list does not change
    // which customer is removed. If position is out of range this is null, and onSuccess then
    // removes nothing but still lowers count.
    private val customer = activity.customerList.getOrNull(position)
    override fun onFailure(t: ApiException?) {
        activity.showNormalView()
    }

    override fun onSubscribe(d: Disposable) {
        activity.addDisposable(d)
    }

    // Removes the customer captured when the delete was requested and lowers count
    // locally. For example, 25 becomes "共24条数据".
    override fun onSuccess(t: BaseResponse<String>) {
        t.data?.let { ToastUtils.showCustomToast(it) }
        // The customer is removed by equality, not by index, so the position can have shifted by
        // the time the reply arrives.
        customer?.let { activity.customerList.remove(it) }
        activity.customerListAdapter.notifyDataSetChanged()
        activity.count -= 1
        activity.tvSumCount.text = "共" + activity.count + "条数据"
        if (activity.customerList.isEmpty()) {
            activity.multipleStatusView.showEmpty()
        }
    }

    override fun onNetWorkError() {
        activity.showNormalView()
        ToastUtils.showToastShot("请检查网络")
    }
}
