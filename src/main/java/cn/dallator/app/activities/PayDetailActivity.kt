/*
 * Runs a recharge screen that loads purchasable products into a three-column grid and, once at
 * least one product arrives, the list of payment methods. Tapping a product sets productNo and the
 * price the payment-type adapter shows. btnDone then starts the chain createOrder → orderPrepay →
 * startWXPay or aliPay, with orderNo and payType shared between those steps. One loading popup
 * stays up from order creation until the prepay reply. Side requests fill the balance labels and
 * wire three links that open web pages in WebViewActivity.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.dallator.app.R
import cn.dallator.app.adapter.PayDetailsTypeAdapter
import cn.dallator.app.adapter.PayProductAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CustomerUserNotOpenVipDes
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
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.OrderPayModel
import com.dalvovex.networkapi.api.model.PayProduct
import com.dalvovex.networkapi.api.model.PayProductModel
import com.dalvovex.networkapi.api.model.PayTypeMudel
import com.dalvovex.networkapi.api.model.UserInfoModel
import com.dalvovex.networkapi.utils.LogUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_pay_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PayDetailActivity : BaseActivity() {
    /**
     * 商品列表
     */
    private var payProductAdapter: PayProductAdapter? = null
    /**
     * Filled by requestDataL with addAll and never cleared, so a repeated load appends to what is
     * already there.
     */
    private val payProducts = ArrayList<PayProduct>()
    /**
     * Filled only by getPayTypeList, which runs only after a non-empty product list has arrived.
     */
    private val payTypeList = ArrayList<PayTypeMudel>()
    private var payTypeAdapter: PayDetailsTypeAdapter? = null
    /**
     * 0 - 微信
     * 1 - 支付宝
     */
    private var payType = -1
    /**
     * Created and registered in initView, then used by startWXPay to check whether WeChat can pay
     * and to send the request.
     */
    private var iwxapi:IWXAPI? = null

    /**
     * Order number returned by createOrder and read by orderPrepay; it is null until the first
     * order succeeds.
     */
    private var orderNo:String? = null
    /**
     * Id of the last tapped product, sent to requestCreateOrder; it stays 0 until a product is
     * tapped.
     */
    private var productNo:Int = 0
    override fun initView() {
        // Products appear in a grid three cells wide.
        recyclerView.layoutManager = GridLayoutManager(this,3)
        payProductAdapter = PayProductAdapter(payProducts)
        recyclerView.adapter = payProductAdapter
        payTypeAdapter = PayDetailsTypeAdapter(payTypeList)
        recycleViewPayType.adapter = payTypeAdapter
        // The adapter reports the chosen method through this callback, and the value becomes
        // payType; the adapter must pass an Int, because any other type makes the cast throw.
        payTypeAdapter?.setSingleCallback(object :SingleCallback<Int,Any>{
            override fun onSingleCallback(responseCode: Int?, data: Any?) {
                payType = data as Int
            }
        })

        // Keeps exactly one row marked selected: with three methods, tapping position 1 leaves the
        // selected flags as 0, 1, 0. A full refresh then redraws every row.
        payTypeAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<PayTypeMudel>{
            override fun onItemClick(view: View, position: Int, data: PayTypeMudel) {
                for (i in 0 until payTypeList.size){
                    if (position == i){
                        payTypeList[i].selected = 1
                    }else{
                        payTypeList[i].selected = 0
                    }
                }
                payTypeAdapter?.notifyDataSetChanged()
            }
        })

        // The WeChat API object is created and the app id registered before any PayReq can be sent
        // through it.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        iwxapi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    private fun requestDataL(){
        // The popup is closed by any callback of the product request, and also by a successful
        // user-info reply, so it can close before the product list arrives.
        loadingPopupWindows?.showPopupWindow(window.decorView)
        ApiManager.getInstance().requestPayItemList()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<PayProductModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onSuccess(t: BaseResponse<PayProductModel>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    t.data?.let {
                        // An empty or null product list stops here, so payment types are never
                        // requested and the user cannot pick a method.
                        if (!it.data.isNullOrEmpty()){
                            payProducts.addAll(it.data!!)
                            payProductAdapter?.notifyDataSetChanged()
                            getPayTypeList()
                        }
                    }
                }

                override fun onFailure(t: ApiException) {
                    loadingPopupWindows?.dismissPopupWindows()
                }

            })
        // These four requests start right away in parallel with the product request and do not
        // wait for it.
        requestGetSaveMoneyStrategy()
        requestPaymentInstructions()
        requestXY()
        requestUserInfo()
    }

    override fun initListener() {
        // Besides remembering the product id, the price is formatted through
        // StringUtils.subZeroAndDot and pushed into the payment-type adapter.
        payProductAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<PayProduct>{
            override fun onItemClick(view: View, position: Int, data: PayProduct) {
                productNo = data.id
                setPrice(StringUtils.subZeroAndDot(data.money.toString()))
            }
        })

        tvShowTariff.setOnClickListener {
            showTariff()
        }

        // The agreement checkbox is checked first, then whether a payment method is chosen; an
        // order is created only when both hold.
        btnDone.setOnClickListener {
            if (cbPayAgree.isChecked){
                if (payType != -1){
                    createOrder()
                }else{
                    ToastUtils.showCustomToast("请选择支付方式")
                }
            }else{
                ToastUtils.showCustomToast("请勾选同意我们的充值协议")
            }
        }
    }

    /**
     * Fetches the tariff text and shows it in a dialog titled with the tariff-description label;
     * no dialog appears on error or when the data is null.
     */
    private fun showTariff(){
        showLoading()
        ApiManager.getInstance().getTariffShow()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                }

                override fun onFailure(t: ApiException) {
                    dismissLoadingView()
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    dismissLoadingView()
                    t.data?.let {
                        val showDialog = CustomerUserNotOpenVipDes(this@PayDetailActivity,it,"资费说明")
                        showDialog.show()
                    }
                }

            })
    }
    /**
     * 创建订单
     */
    private fun createOrder(){
        // This popup stays open on success and is closed later by orderPrepay's callbacks.
        loadingPopupWindows?.showPopupWindow(window.decorView)
        ApiManager.getInstance().requestCreateOrder(productNo,payType)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onFailure(t: ApiException) {
                    ToastUtils.showToastShot("请求出错")
                    loadingPopupWindows?.dismissPopupWindows()
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // The popup closes here only when the reply failed or carried an empty order
                    // number; otherwise it stays up for the prepay step.
                    if (!t.isSuccess || TextUtils.isEmpty(t.data)) loadingPopupWindows?.dismissPopupWindows()
                    if (t.isSuccess){
                        t.data?.let {
                            orderNo = it
                            if (!TextUtils.isEmpty(orderNo)){
                                orderPrepay()
                            }
                        }
                    }else{
                        t.msg?.let { ToastUtils.showCustomToast(it) }
                    }
                }

            })
    }

    /**
     * 唤起支付
     */
    private fun orderPrepay(){
        // Nothing is requested when orderNo is null.
        orderNo?.let {
            ApiManager.getInstance().requestOrderPrepay(it,payType)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<OrderPayModel>>(){
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onFailure(t: ApiException) {
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onSuccess(t: BaseResponse<OrderPayModel>) {
                        loadingPopupWindows?.dismissPopupWindows()
                        if (t.isSuccess){
                            t.data?.let {
                                // payType 0 goes to WeChat, and every other value goes to Alipay.
                                if (payType == 0){
                                    startWXPay(it)
                                }else{
                                    aliPay(it)
                                }
                            }
                        }else{
                            // On a failed reply only the server message is shown; the popup was
                            // already dismissed above.
                            t.msg?.let { ToastUtils.showCustomToast(it) }
                        }
                    }

                })
        }
    }

    /**
     * Builds a WeChat PayReq from the prepay fields and sends it only when WXUtils.wxCanPay
     * accepts the API object; otherwise the method returns without any message.
     */
    fun startWXPay(orderPayModel: OrderPayModel){
        val payReq = PayReq()
        if (iwxapi?.let { WXUtils.wxCanPay(it) } == true){
            // The order id is saved under "order_id" before the payment request leaves the app.
            SharedPreferencesUtils.getInstance().put("order_id",orderPayModel.orderId)
            payReq.appId = "YOUR_WECHAT_APP_ID"
            payReq.partnerId = orderPayModel.partnerId
            payReq.prepayId = orderPayModel.prepayId
            // This fixed package value is the one the WeChat SDK expects for app payments.
            payReq.packageValue = "Sign=WXPay"
            payReq.nonceStr = orderPayModel.nonceStr
            payReq.timeStamp = orderPayModel.timestamp
            payReq.sign = orderPayModel.sign
            iwxapi?.sendReq(payReq)
        }
    }

    override fun requestData() {
        // The base activity's data hook delegates to requestDataL.
        requestDataL()
    }

    override fun getLayoutId(): Int = R.layout.activity_pay_detail


    /**
     * 执行支付宝支付
     */
    fun aliPay(orderPayModel: OrderPayModel){
        val orderInfo = orderPayModel.orderInfo
        SharedPreferencesUtils.getInstance().put("order_id",orderPayModel.orderId)
        // GlobalScope.launch runs on a background dispatcher, so the payV2 call does not block the
        // UI thread.
        GlobalScope.launch {
            val alipay = PayTask(this@PayDetailActivity)
            // payV2 returns a map; its "result" entry, when present, is a JSON string parsed into
            // AliPaySuccessModel.
            val result = alipay.payV2(orderInfo, true)
            LogUtils.d("支付宝支付 $result" )
            if (result.get("result") != null){
                val fromJson =
                    GsonUtils.gson.fromJson(result.get("result") as String, AliPaySuccessModel::class.java)
                // Only a parsed response whose code is "10000" and whose msg is "Success" counts
                // as paid; any other outcome ends silently.
                if (fromJson != null && fromJson.alipay_trade_app_pay_response.code=="10000" && fromJson.alipay_trade_app_pay_response.msg == "Success"){
                    // Posting to a view moves payFinish back onto the UI thread, away from the
                    // coroutine's worker thread.
                    recyclerView.post{
                        payFinish()
                    }
                }
            }
        }
    }

    /**
     * 支付成功页面
     */
    fun payFinish(){
        val intent = Intent(this,PayFinishDetailActivity::class.java)
        intent.putExtra("pay_type",payType)
        startActivity(intent)

    }

    private fun setPrice(price:String){
        // The yuan unit string is appended to the price. For example, if subZeroAndDot returns
        // "30", the adapter shows "30" followed by that unit, and the list is refreshed so the new
        // price appears.
        payTypeAdapter?.payPrice = "$price${getString(R.string.yuan)}"
        payTypeAdapter?.notifyDataSetChanged()
    }

    /**
     * Fetches the web page address for the savings report and attaches it to tvSaveMoney.
     */
    private fun requestGetSaveMoneyStrategy(){
        ApiManager.getInstance().requestH5Url("/api/v1/userConfig/getcountReport")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    // The click listener is attached only after a successful reply, so tapping
                    // tvSaveMoney does nothing before that or after a failure.
                    t.data?.let { data ->
                        tvSaveMoney.setOnClickListener {
                            val intent = Intent(this@PayDetailActivity,WebViewActivity::class.java)
                            intent.putExtra("url",data.linkContent)
                            startActivity(intent)
                        }
                    }
                }

            })
    }

    /**
     * Same pattern as requestGetSaveMoneyStrategy: tvJiaofei opens the payment-instructions page
     * only once its address has loaded.
     */
    private fun requestPaymentInstructions(){
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getPaymentInstructions")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    t.data?.let { data ->
                        tvJiaofei.setOnClickListener {
                            val intent = Intent(this@PayDetailActivity,WebViewActivity::class.java)
                            intent.putExtra("url",data.linkContent)
                            startActivity(intent)
                        }
                    }
                }

            })

    }

    /**
     * Same pattern again: tvXieYi opens the recharge agreement page only after a successful reply.
     */
    private fun requestXY(){
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getRechargeAgreement")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    t.data?.let { data ->
                        tvXieYi.setOnClickListener {
                            val intent = Intent(this@PayDetailActivity,WebViewActivity::class.java)
                            intent.putExtra("url",data.linkContent)
                            startActivity(intent)
                        }
                    }
                }

            })
    }

    /**
     * Fills the available-balance figure and a line splitting the balance into recharged and bonus
     * amounts.
     */
    private fun requestUserInfo(){
        ApiManager.getInstance().requestUserInfo()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<UserInfoModel>>(){
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onFailure(t: ApiException) {

                }

                override fun onSuccess(t: BaseResponse<UserInfoModel>) {
                    // This dismissal also ends the popup opened by requestDataL, whichever reply
                    // comes first.
                    loadingPopupWindows?.dismissPopupWindows()
                    t.data?.let {
                        tvAvailableBalance.text = "${it.availableBalance}"
                        tvActualBalance.text = "实充余额：${it.balance}元 + 赠送余额：${it.giveBalance}元"
                    }
                }

            })
    }

    private fun getPayTypeList(){
        ApiManager.getInstance().requestPayTypList()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<PayTypeMudel>>>(){
                override fun onSubscribe(d: Disposable) {
                    // The Disposable goes straight into the base's disposableList instead of
                    // through addDisposable.
                    disposableList.add(d)
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onFailure(t: ApiException) {
                    ToastUtils.showToastShot("请求出错")
                }

                override fun onSuccess(t: BaseResponse<ArrayList<PayTypeMudel>>) {
                    t.data?.let {
                        // New methods are appended to the list, so a second call would show each
                        // method twice.
                        payTypeList.addAll(it)
                        payTypeAdapter?.notifyDataSetChanged()
                    }
                }

            })
    }
}
