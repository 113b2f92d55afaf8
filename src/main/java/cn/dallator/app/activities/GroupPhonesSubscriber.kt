/*
 * Handles the response of a request for a list of UserBlackAndContactModel entries for
 * SendSMSNewActivity. Every outcome hides the loading view. On success, each entry goes to
 * activity.insertModel on the main thread until the send list holds 200 entries. The adapter and
 * phone count are then refreshed, and the subscription is handed to the activity through
 * addDisposable.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.UserBlackAndContactModel
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GroupPhonesSubscriber : ApiSubscriber<BaseResponse<ArrayList<UserBlackAndContactModel>>> {
    private val activity: SendSMSNewActivity

    constructor(activity: SendSMSNewActivity) {
        this.activity = activity
    }

    override fun onSubscribe(d: Disposable) {
        activity.addDisposable(d)
    }

    override fun onSuccess(t: BaseResponse<ArrayList<UserBlackAndContactModel>>) {
        activity.dismissLoadingView()
        // A null data field ends here, with no inserts and no refresh.
        val phones = t.data ?: return
        // Inserts run on the main thread, as every other change to the send list does.
        GlobalScope.launch(Dispatchers.Main) {
            for (phone in phones) {
                // at most 200 numbers can be entered in one batch
                if (activity.sendSMSModels.size == 200) {
                    // This nested launch is queued on the main dispatcher, so the toast appears
                    // only after the enclosing loop's coroutine finishes.
                    GlobalScope.launch(Dispatchers.Main) { ToastUtils.showCustomToast("最多一次可录入200条数据") }
                    break
                } else {
                    activity.insertModel(phone)
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                activity.sendAdapter?.notifyDataSetChanged()
                activity.getPhoneCount()
            }
        }
    }

    override fun onFailure(t: ApiException) {
        activity.dismissLoadingView()
    }

    override fun onNetWorkError() {
        activity.dismissLoadingView()
    }

}
