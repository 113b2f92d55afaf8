/*
 * Shows the current user's VIP status on a screen hosted by VipPrivilegeActivity and drives the
 * actions that go with it. On first load, requestData fetches the status. onSuccess then stores
 * the status code and restyles the tvOpenVip button and the title bar's right button to match it.
 * The open button hands off to an external listener. The title button requests a deposit return
 * and then silently refreshes the status. A matching activity result loads pay types into a
 * PayDialog, whose choice comes back through timeInterval to the activity. Each subscription is
 * added to the inherited disposableList, and the loading calls cast the host to
 * VipPrivilegeActivity.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.activities.VipPrivilegeActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.interfaces.VipToProtocolListener
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CustomerUserNotOpenVipDes
import cn.dallator.app.widget.dialog.PayDialog
import cn.dallator.app.widget.dialog.VipAgreementDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.PayTypeMudel
import com.dalvovex.networkapi.api.model.UserVipStatusModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_sms_vip_privilege.*

class SmsVipPrivilegeFragment : BaseFragment(), PayDialog.PayIntervalCallBack {

    // Set from outside. openVip uses a safe call, so tapping the open button does nothing until a
    // listener is set.
    private var mVipToProtocolListener: VipToProtocolListener? = null
    fun setVipToProtocolListener(l: VipToProtocolListener) {
        mVipToProtocolListener = l
    }

    // Filled from the status response in onSuccess, which keeps the previous value whenever the
    // response data is null.
    private var auditStatus = 0
    // Server status code copied in onSuccess. Codes 0 to 6 each restyle tvOpenVip, and any other
    // value leaves the button as it was.
    private var vip = 0
    //是否开通VIP
    private var isVip = false

    // The synthetic view references used below (tvOpenVip, commonTitleView, tvOpenAgreement,
    // tvVipState) come from this layout.
    override fun getLayoutId(): Int {
        return R.layout.fragment_sms_vip_privilege
    }

    // Sets the state shown before any status arrives: the open button is visible and the title's
    // right button is hidden until a response reports vip == 1.
    override fun initView() {

        //初始化一个页面可以改变的文字
        tvOpenVip.visibility = View.VISIBLE
        commonTitleView.getTitleView(cn.pelvira.app.R.id.rlRightButton).visibility = View.GONE

        val openHtmlText =
            "<font color='#30374b'>同意</font><font color='#fd6b01'>《开通协议》</font><font color='#30374b'>并开通</font>"
        // Uses the two-argument fromHtml with legacy mode on API 24 and up, and falls back to the
        // one-argument overload on older devices.
        tvOpenAgreement.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            openHtmlText, Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(openHtmlText)

    }

    // isShow only decides whether a loading view is shown, but every callback below calls
    // dismissLoadingView either way.
    private fun requestUserVipStatusData(isShow:Boolean){

        if (isShow){
            (activity as VipPrivilegeActivity).showLoading()
        }

        ApiManager.getInstance().requestUserVipStatus()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object :ApiSubscriber<BaseResponse<UserVipStatusModel>>(){

                override fun onSuccess(t: BaseResponse<UserVipStatusModel>) {
                    (activity as VipPrivilegeActivity).dismissLoadingView()
                    val mUserVipStatus = t.data
                    // When data is null, nothing on screen changes and the fields keep their
                    // previous values.
                    if (mUserVipStatus!=null){
                        // The !! requires the response to carry both auditStatus and vip. A null
                        // in either throws inside onSuccess, before any view is updated.
                        this@SmsVipPrivilegeFragment.auditStatus = mUserVipStatus.auditStatus!!
                        vip = mUserVipStatus.vip!!
                        // Only code 1 counts as VIP. For example, vip = 2 (under review) gives
                        // isVip false, so the title's right button is hidden at the end of this
                        // block.
                        isVip = (vip == 1)
                        when(vip){
                            0 -> {
                                // Code 0 is the only state that leaves the button enabled, so it
                                // is the only one where a tap reaches openVip.
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_open_vip)
                                tvOpenVip.text = "立即开通"
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.isEnabled = true
                            }
                            1 -> {
                                // Code 1 shows the greyed, disabled "already opened" style.
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_is_opened_vip)
                                tvOpenVip.text = "已开通"
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.B9B9B9))
                                tvOpenVip.isEnabled = false
                            }
                            2 -> {
                                // Codes 2 to 6 share white text, the same background and a
                                // disabled button. They differ only in the label text.
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_no_open_vip)
                                tvOpenVip.text = "申请审核中"
                                tvOpenVip.isEnabled = false
                            }
                            3 -> {
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_no_open_vip)
                                tvOpenVip.text = "申请驳回"
                                tvOpenVip.isEnabled = false
                            }
                            4 -> {
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_no_open_vip)
                                tvOpenVip.text = "申请冻结"
                                tvOpenVip.isEnabled = false
                            }
                            5 -> {
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_no_open_vip)
                                tvOpenVip.text = "退款审核中"
                                tvOpenVip.isEnabled = false
                            }
                            6 -> {
                                tvOpenVip.setTextColor((activity as VipPrivilegeActivity).resources.getColor(R.color.white))
                                tvOpenVip.setBackgroundResource(R.drawable.bg_immediately_no_open_vip)
                                tvOpenVip.text = "退款冻结"
                                tvOpenVip.isEnabled = false
                            }
                            else -> {

                            }
                        }

                        // The status label and the title's right button both follow isVip, so the
                        // deposit-return action can be reached only while the user is VIP.
                        tvVipState.setText(if (isVip) R.string.opened_vip_member else R.string.no_open_vip_member)
                        commonTitleView.getTitleView(cn.pelvira.app.R.id.rlRightButton).visibility = if (!isVip) View.GONE else View.VISIBLE
                    }

                }

                override fun onFailure(t: ApiException) {
                    (activity as VipPrivilegeActivity).dismissLoadingView()
                    // A server-side failure and a network failure show different toasts after the
                    // loading view is dismissed.
                    ToastUtils.showToastShot("请求失败")
                }

                override fun onNetWorkError() {
                    (activity as VipPrivilegeActivity).dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    // Each request's Disposable goes into the list inherited from BaseFragment.
                    disposableList.add(d)
                }

            })


    }

    override fun requestData() {

        // The first load shows the loading view. Later refreshes use false.
        requestUserVipStatusData(true)

    }

    override fun initListener() {

        // This click is only reachable when onSuccess has made the right button visible, which
        // requires vip == 1.
        commonTitleView.setRight2Click {
            returnPayment()
        }

        tvOpenVip.setOnClickListener {
            openVip()
        }

        tvOpenAgreement.setOnClickListener {
            showOpeningAgreement()
        }
    }

    private fun openVip() {
        mVipToProtocolListener?.vipToProtocol()
    }

    // Shows the loading view, then requests a deposit return. On success it shows the server
    // message in a dialog and reloads the status.
    private fun returnPayment() {
        (activity as VipPrivilegeActivity).showLoading()
        if (activity!=null){
            ApiManager.getInstance().requestReturnDeposit()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object :ApiSubscriber<BaseResponse<String>>(){


                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        val msg = t.msg
                        msg?.let {
                            // Skipped when msg is null. The status reload below runs either way.
                            val dialog = CustomerUserNotOpenVipDes(activity!!,it,"温馨提示")
                            dialog.show()
                        }
                        // Reloads silently because the loading view was just dismissed. The button
                        // then reflects whatever state the server reports after the return
                        // request.
                        requestUserVipStatusData(false)
                    }

                    override fun onFailure(t: ApiException) {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        ToastUtils.showToastShot("请求失败")
                    }

                    override fun onNetWorkError() {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
        }
    }

    private fun showOpeningAgreement() {
        val agreementDialog =
            VipAgreementDialog(
                activity!!
            )
        agreementDialog.show()
    }

    // Only this exact pair of result code and request code opens the pay type list. Every other
    // result falls through to the superclass alone.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 101 && requestCode == 40961){
            getPayTypeList()
        }
    }

    // Loads the available pay types and shows them in a PayDialog. The fragment is registered as
    // the dialog's callback, so the user's choice comes back through timeInterval.
    private fun getPayTypeList() {
        (activity as VipPrivilegeActivity).showLoading()

        if (activity!=null) {

            ApiManager.getInstance()
                .requestPayTypList()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object :ApiSubscriber<BaseResponse<ArrayList<PayTypeMudel>>>(){

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<ArrayList<PayTypeMudel>>) {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        val list = t.data
                        // A null list dismisses the loading view without showing any dialog.
                        list?.let {
                            val dialog = PayDialog(activity!!, it)
                            // Without this registration, the choice made in PayDialog would never
                            // reach timeInterval or createOrderNo.
                            dialog.setTimeIntervalCallBack(this@SmsVipPrivilegeFragment)
                            dialog.show()
                        }
                    }

                    override fun onFailure(t: ApiException) {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        ToastUtils.showToastShot("请求失败")
                    }

                    override fun onNetWorkError() {
                        (activity as VipPrivilegeActivity).dismissLoadingView()
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
        }
    }

    // Forwards the payType chosen in PayDialog to the host activity, which creates the order.
    override fun timeInterval(payType: Int) {
        (activity as VipPrivilegeActivity).createOrderNo(payType)
    }

    // Public entry for callers outside the fragment to re-read the status without showing the
    // loading view.
    fun updateUi() {
        requestUserVipStatusData(false)
    }
}
