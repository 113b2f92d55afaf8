/*
 * Shows the payment details of one order. requestData reads the stored order id and closes the
 * screen if it is empty; otherwise it requests that order's pay detail and hands the subscription
 * to addDisposable. On a successful response, the payType and payStatus codes choose an icon and
 * fixed labels, and the remaining fields are copied into text views. An unsuccessful response
 * shows its message as a toast. The submit button opens OrderDoubtActivity.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.OrderPayDetail

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_pay_finish_detail.*

class PayFinishDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_finish_detail
    }

    override fun initView() {
        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun requestData() {
        val orderId = SharedPreferencesUtils.getInstance().getValue("order_id", 5) as String
        // An empty or missing id ends the activity before any request is made, so the views keep
        // their layout defaults.
        if (TextUtils.isEmpty(orderId)){
            finish()
            return
        }
        ApiManager.getInstance().requestOrderPayDetail(orderId)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<OrderPayDetail>>(){
                override fun onSubscribe(t: Disposable) {
                    // The subscription is passed to addDisposable as soon as it is created, before
                    // any result can arrive.
                    addDisposable(t)
                }

                override fun onSuccess(t: BaseResponse<OrderPayDetail>) {
                    // A successful response whose data is null updates nothing.
                    if (t.isSuccess()){
                        t.data?.let {
                            // Only codes 0, 1 and 2 set an icon and a title; any other code leaves
                            // both views as the layout defines them.
                            when(it.payType){
                                0 -> {
                                    tvPayType.setImageResource(R.mipmap.img_pay_weixin)
                                    tvPayTitle.text = "微信支付"
                                }
                                1 ->{
                                    tvPayType.setImageResource(R.mipmap.img_pay_ali_pay)
                                    tvPayTitle.text = "支付宝支付"
                                }
                                2 ->{
                                    tvPayType.setImageResource(R.mipmap.img_pay_system)
                                    tvPayTitle.text = "系统支付"
                                }
                                else -> {
                                }
                            }
                            // Only codes 0 to 3, 9 and 10 have a label; any other code, such as 4,
                            // leaves tvPayStatus unchanged.
                            when(it.payStatus){
                                0 ->{
                                    tvPayStatus.text = "待支付"
                                }
                                1 ->{
                                    tvPayStatus.text = "已预支付"
                                }
                                2 ->{
                                    tvPayStatus.text = "已支付"
                                }
                                3 ->{
                                    tvPayStatus.text = "已取消"
                                }
                                9 ->{
                                    tvPayStatus.text = "过期失效"
                                }
                                10 ->{
                                    tvPayStatus.text = "支付失败"
                                }
                                else ->{
                                }
                            }

                            // The amount is shown with a leading plus sign, so a payMoney of 12.5
                            // appears as +12.5.
                            tvPayPrice.text = "+"+it.payMoney.toString()
                            tvProductType.text = it.preTradeCode
                            tvMerchantName.text = it.orderNo
                            tvPayMethod.text = it.createTime
                            tvPayDate.text = it.createTime
                            tvMerchantNumber.text = it.memo
                            tvTransactionNumber.text = "${it.giveMoney}"
                        }

                    }else{
                        // The toast appears only when the failed response carries a message.
                        t.msg?.let {
                            ToastUtils.showCustomToast(it)
                        }
                    }
                }

                override fun onFailure(t: ApiException) {
                    // A failed request only dismisses the loading popup, if one exists, and shows
                    // no message.
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    override fun initListener() {
        // The button opens OrderDoubtActivity without passing any extras.
        submitOrder.setOnClickListener {
            val intent = Intent(this, OrderDoubtActivity::class.java)
            startActivity(intent)
        }
    }
}
