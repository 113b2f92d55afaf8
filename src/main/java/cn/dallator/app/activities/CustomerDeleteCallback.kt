package cn.dallator.app.activities

import cn.dallator.app.interfaces.SingleCallback

import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil

class CustomerDeleteCallback(private val activity: CustomerManagementActivity) : SingleCallback<Int, Any> {
    // type 1: delete the customer at the given list position
    override fun onSingleCallback(type: Int?, position: Any?) {
        if (type == 1) {
            // position must be an Int that is still a valid index in customerList. The contactId
            // is read now, and the customer at that index is removed when the server answers.
            ApiManager.getInstance().requestUserDelete(activity.customerList[position as Int].contactId).compose(SchedulersUtil.applyApiSchedulers()).subscribe(CustomerDeleteSubscriber(activity, position))
        }
    }
}
