/*
 * Shows the VIP opening terms as a list of titled sections and lets the user agree and request
 * VIP. requestData fetches the terms and turns each non-empty field into one section. initListener
 * binds the agree button to the eligibility check and the title's back icon to popping the back
 * stack. The eligibility check either shows a dialog with the refusal reason or reports success to
 * targetFragment through onActivityResult and then closes this fragment. Both requests show the
 * host activity's loading view, dismiss it in every callback, and collect their subscriptions in
 * the inherited disposableList.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.activities.VipPrivilegeActivity
import cn.dallator.app.adapter.VipProtocolListAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.CustomerUserNotOpenVipDes

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.VipProtocolListDataModel
import com.dalvovex.networkapi.api.model.VipProtocolModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

/**
 * VIP开通协议
 */
class ProtocolFragment : BaseFragment() {

    /**
     * The adapter built in initView holds this same list; requestData appends sections to it and
     * then passes it to the adapter's replaceAll.
     */
    var vipProtocolList = ArrayList<VipProtocolModel>()

    var adapter: VipProtocolListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_privilebe
    }

    override fun initView() {
        adapter = VipProtocolListAdapter(vipProtocolList)
        view!!.findViewById<RecyclerView>(R.id.protocolRecycleView).adapter = adapter
    }

    override fun initListener() {
        // Agreeing does not open VIP directly; it first asks the server whether this user may open
        // it.
        view!!.findViewById<TextView>(R.id.tvAgreeProtocolAndOpenVip).setOnClickListener {
            userIsCanOpenVip()
        }
        view!!.findViewById<CommonTitleView>(R.id.commonTitleView).setBackIconClick {
            // Removes this fragment from the activity's back stack instead of finishing the
            // activity.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun requestData() {
        (activity as BaseActivity).showLoading()
        if (activity != null) {
            ApiManager.getInstance().requestVipProtocolListData()
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<VipProtocolListDataModel>>() {
                        // Failures only dismiss the loading view and show a toast; the section
                        // list is left as it was.
                        override fun onFailure(t: ApiException) {
                            (activity as BaseActivity).dismissLoadingView()
                            ToastUtils.showToastShot("请求失败")
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Each subscription is added to the inherited list rather than
                            // overwriting a single field.
                            disposableList.add(d)
                        }

                        override fun onNetWorkError() {
                            (activity as BaseActivity).dismissLoadingView()
                            ToastUtils.showToastShot("请检查网络")
                        }

                        override fun onSuccess(t: BaseResponse<VipProtocolListDataModel>) {
                            (activity as BaseActivity).dismissLoadingView()
                            val vipProtocolListDataModel = t.data
                            if (vipProtocolListDataModel != null) {
                                if (!TextUtils.isEmpty(vipProtocolListDataModel.condition)) {
                                    vipProtocolList.add(VipProtocolModel("开通条件",
                                            vipProtocolListDataModel.condition))
                                }
                                if (!TextUtils.isEmpty(vipProtocolListDataModel.deposit)) {
                                    vipProtocolList.add(VipProtocolModel("押金说明",
                                            vipProtocolListDataModel.deposit))
                                }
                                if (!TextUtils.isEmpty(vipProtocolListDataModel.contentLimit)) {
                                    vipProtocolList.add(VipProtocolModel("短信内容",
                                            vipProtocolListDataModel.contentLimit))
                                }
                                if (!TextUtils.isEmpty(vipProtocolListDataModel.copyright)) {
                                    vipProtocolList.add(VipProtocolModel("协议最终解释权",
                                            vipProtocolListDataModel.copyright))
                                }
                            }
                            // Also runs when data is null, so the adapter is refreshed with
                            // whatever the list already holds.
                            adapter?.replaceAll(vipProtocolList)
                        }
                    })
        }
    }

    /**
     * 判断用户当前是否能开通vip
     */
    private fun userIsCanOpenVip() {
        (activity as VipPrivilegeActivity).showLoading()
        if (activity != null) {
            ApiManager.getInstance().requestUserCanOpenVip()
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<Boolean>>() {
                        // Same handling as in requestData: the loading view is dismissed, a toast
                        // is shown, and the fragment stays open.
                        override fun onFailure(t: ApiException) {
                            (activity as BaseActivity).dismissLoadingView()
                            ToastUtils.showToastShot("请求失败")
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposableList.add(d)
                        }

                        override fun onNetWorkError() {
                            (activity as BaseActivity).dismissLoadingView()
                            ToastUtils.showToastShot("请检查网络")
                        }

                        override fun onSuccess(t: BaseResponse<Boolean>) {
                            (activity as BaseActivity).dismissLoadingView()
                            val userIsCanOpenVip = t.data
                            // When data is null, the flow ends quietly after the loading view has
                            // been dismissed.
                            if (userIsCanOpenVip != null) {
                                if (!userIsCanOpenVip) {
                                    // Default refusal text, used only when the response message is
                                    // empty; a non-empty msg from the server replaces it.
                                    var rejectReason =
                                            "抱歉，您现在不符合APP特权开通，请完善个人信息再来开通~"
                                    if (!TextUtils.isEmpty(t.msg)) {
                                        rejectReason = t.msg.toString()
                                    }
                                    val dialog = CustomerUserNotOpenVipDes(activity!!, rejectReason, "温馨提示")
                                    dialog.show()
                                } else {
                                    // With no target fragment, a successful check does nothing
                                    // further and the page stays open.
                                    if (targetFragment != null) {
                                        // Calls the target fragment's onActivityResult directly
                                        // with a fixed request code, result code and an empty
                                        // Intent, so the target has to check these same two
                                        // values; only after that is this fragment popped.
                                        targetFragment?.onActivityResult(40961, 101, Intent())
                                        activity?.supportFragmentManager?.popBackStack()
                                    }
                                }
                            }
                        }
                    })
        }
    }
}
