/*
 * Hosts a VIP purchase screen in a fragment container and runs a two-step payment: createOrderNo
 * asks the server for an order number and keeps it in productNo, then pay requests payment
 * parameters for that order and hands them to the WeChat SDK or the Alipay SDK according to
 * payType. When the VIP fragment's listener fires, a protocol fragment is stacked over it, and
 * back presses pop that stack before closing the activity. Both payment paths save the order id in
 * shared preferences before launching the SDK. Completion refreshes the VIP fragment either
 * through the EventBus handler or, for Alipay, from the parsed SDK result, which also opens a
 * finish screen.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.ProtocolFragment
import cn.dallator.app.fragment.SmsVipPrivilegeFragment
import cn.dallator.app.interfaces.VipToProtocolListener
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.pelvira.app.wxapi.WXUtils

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.GsonUtils
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.AliPaySuccessModel
import com.dalvovex.networkapi.api.model.OrderPayModel
import com.dalvovex.networkapi.utils.LogUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipPrivilegeActivity : BaseActivity() {

    /**
     * Created and registered in initView; while it is null, startWXPay sends nothing.
     */
    private var iwxapi: IWXAPI? = null;
    private val vipTag = "VipPrivilege"
    private val protocolTag = "protocol"


    /**
     * Both fragments are built once with the activity, and showFragment adds each of them at most
     * once.
     */
    private val smsVipFragment = SmsVipPrivilegeFragment();
    private val protocolFragment = ProtocolFragment();
    private val fm = supportFragmentManager
    override fun getLayoutId(): Int {
        return R.layout.activity_mine_vipcontainer
    }

    override fun initView() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        iwxapi?.registerApp("YOUR_WECHAT_APP_ID")
        // When the VIP fragment asks for the protocol, the protocol fragment is added on top in a
        // fresh transaction.
        smsVipFragment.setVipToProtocolListener(object:VipToProtocolListener{
            override fun vipToProtocol() {
                showFragment(protocolFragment,fm.beginTransaction(),protocolTag)
            }

        })

        var ft = fm.beginTransaction()
        showFragment(smsVipFragment, ft, vipTag)
        // Points the protocol fragment back at the VIP fragment with request code 0xA001.
        protocolFragment.setTargetFragment(smsVipFragment, 0xA001)
    }

    /**
     * Called by EventBus on the main thread; it refreshes the VIP fragment only while that
     * fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessUpDate() {
        if (smsVipFragment != null&&smsVipFragment.isVisible) {
            smsVipFragment.updateUi();
        }
    }


    /**
     * 显示Fragment
     */
    private fun showFragment(fragment: Fragment, ft: FragmentTransaction, tag: String) {
        // A fragment that is already added is skipped, so a repeated request does not stack a
        // duplicate or add a second back stack entry.
        if (!fragment.isAdded) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right);
            ft.add(R.id.flMineVipPrivilege, fragment, tag)
            // Each added fragment gets a back stack entry named by its tag, and onBackPressed
            // counts these entries.
            ft.addToBackStack(tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        val count = fm.backStackEntryCount
        // The VIP fragment is the first entry, so a count of two means the protocol fragment is on
        // top and is popped. At one entry or none, the activity finishes instead of leaving an
        // empty container.
        if (count > 1) {
            fm.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * payType is kept for payFinish, and productNo is filled by createOrderNo and read by pay.
     */
    private var payType: Int = 1
    private var productNo = ""
    fun createOrderNo(payType: Int) {
        this.payType = payType
        // The loading view stays up until pay's response arrives or a failure in this request
        // dismisses it.
        showLoading()
        ApiManager.getInstance().requestCreateVipOpenOrder(payType).compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }


                    override fun onSuccess(t: BaseResponse<String>) {
                        val orderNo = t.data
                        // A successful response with an empty order number, for example, counts as
                        // a failure: a toast is shown and no payment request is made.
                        if (t.isSuccess && !TextUtils.isEmpty(orderNo)) {
                            productNo = orderNo!!
                            pay(payType)
                        } else {
                            dismissLoadingView()
                            ToastUtils.showToastLong("支付失败，请重试")
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        dismissLoadingView()
                        ToastUtils.showToastLong("支付失败，请重试")
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastLong("网络链接失败")
                    }
                }
                )
    }


    /**
     * payType：0 微信支付，1 支付宝
     */
    private fun pay(payType: Int) {
        // Without an order number from createOrderNo, nothing is requested and the loading view
        // stays as it is.
        if (TextUtils.isEmpty(productNo)) return
        ApiManager.getInstance().requestPayVipOrder(payType, productNo).compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<OrderPayModel>>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }


                    override fun onSuccess(t: BaseResponse<OrderPayModel>) {
                        // The loading view is dismissed first. Null data or a payType other than 0
                        // or 1 then ends without any message.
                        dismissLoadingView()
                        if (t.isSuccess) {
                            t.data?.let {
                                when (payType) {
                                    0 -> startWXPay(it)
                                    1 -> aliPay(it)
                                    else -> {
                                    }
                                }
                            }
                        } else {
                            t.msg?.let { ToastUtils.showCustomToast(it) }
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        dismissLoadingView()
                        ToastUtils.showToastLong("支付失败，请重试")
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastLong("网络链接失败")
                    }
                }
                )
    }

    fun startWXPay(orderPayModel: OrderPayModel) {
        val request = PayReq()
        // If the API is null or wxCanPay returns false, no request is sent and the user sees no
        // message.
        if (iwxapi != null && WXUtils.wxCanPay(iwxapi!!)) {
            SharedPreferencesUtils.getInstance().put("order_id", orderPayModel.orderId)
            request.appId = "YOUR_WECHAT_APP_ID"
            request.partnerId = orderPayModel?.partnerId
            request.prepayId = orderPayModel?.prepayId
            // packageValue is a fixed string, while the other request fields come from the
            // server's payment model.
            request.packageValue = "Sign=WXPay"
            request.nonceStr = orderPayModel?.nonceStr
            request.timeStamp = orderPayModel?.timestamp
            request.sign = orderPayModel?.sign
            iwxapi?.sendReq(request)
        }
    }

    fun aliPay(orderPayModel: OrderPayModel) {
        val orderInfo = orderPayModel.orderInfo
        SharedPreferencesUtils.getInstance().put("order_id", orderPayModel.orderId)
        // payV2 runs in a coroutine so it is not called on the main thread; the UI work afterwards
        // is posted back with runOnUiThread.
        GlobalScope.launch {
            val alipay = PayTask(this@VipPrivilegeActivity)
            val result = alipay.payV2(orderInfo, true)
            LogUtils.d("支付宝支付 $result");
            // The "result" entry is parsed as JSON. Only when its response code equals "10000" and
            // its msg equals "Success" are the fragment refreshed and the finish screen opened;
            // otherwise nothing further happens.
            if (result.get("result") != null) {
                val aliPaySuccessModel = GsonUtils.gson.fromJson(result.get("result") as String?, AliPaySuccessModel::class.java)
                if (aliPaySuccessModel != null && aliPaySuccessModel!!.alipay_trade_app_pay_response.code == "10000" && aliPaySuccessModel!!.alipay_trade_app_pay_response.msg == "Success") {
                    runOnUiThread {
                        if (smsVipFragment != null&&smsVipFragment.isVisible) {
                            smsVipFragment.updateUi()
                        }
                        payFinish();
                    }
                }
            }
        }
    }
    private fun payFinish() {
        val intent = Intent(this, PayFinishDetailActivity::class.java)
        // Passes the payType stored by createOrderNo to the finish screen.
        intent.putExtra("pay_type", payType)
        startActivity(intent)
    }

}
