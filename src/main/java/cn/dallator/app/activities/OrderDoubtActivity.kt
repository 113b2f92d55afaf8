/*
 * Shows a help page for order questions. Tapping its link-styled text posts a fixed "question
 * about the order" message to the send-doubt endpoint. The request runs on the schedulers supplied
 * by SchedulersUtil, and its Disposable is handed to addDisposable. Success opens a bottom popup
 * confirming the question was sent, and a network error shows a toast.
 */
package cn.dallator.app.activities

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CommonPopupBottomWindows
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import io.reactivex.disposables.Disposable

class OrderDoubtActivity : BaseActivity() {
    /**
     * Created on the first successful send and reused afterwards, so later taps show the same
     * popup with its title set again.
     */
    var commonPopupBottomWindows: CommonPopupBottomWindows? = null
    override fun getLayoutId(): Int = R.layout.activity_pay_order_doubt

    override fun initView() {
        // fromHtml colors only the quoted link words blue (#3477FD), but the click listener is on
        // the whole TextView, not just that span.
        findViewById<TextView>(R.id.tvSendDoubt).text =
            Html.fromHtml("如果以上并不能解决可点“<font color='#3477FD'>发送疑问</font>”链接")
    }

    override fun requestData() {
    }

    override fun initListener() {
        //        content:对订单有疑问
        val arrayMapParams = ArrayMap<String, String>()
        arrayMapParams["content"] = "对订单有疑问"
        findViewById<TextView>(R.id.tvSendDoubt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                ApiManager.getInstance()
                        .requestCommonData("/api/v1/question/sendDoubt", arrayMapParams).compose(SchedulersUtil.applyApiSchedulers())
                        .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                            override fun onFailure(t: ApiException?) {

                                loadingPopupWindows?.dismissPopupWindows()
                            }

                            override fun onSubscribe(d: Disposable) {
                                // Passes the subscription to the base activity's addDisposable, so
                                // it is tracked with the activity's other requests.
                                addDisposable(d)
                            }

                            override fun onSuccess(t: BaseResponse<String>) {
                                loadingPopupWindows?.dismissPopupWindows()
                                if (commonPopupBottomWindows == null) {
                                    commonPopupBottomWindows = CommonPopupBottomWindows(this@OrderDoubtActivity)
                                }
                                commonPopupBottomWindows?.setTitle("疑问已发送，我们将在3个工作日内处理请耐心等待，感谢您的谅解。")
                                // window is this activity's Window, passed as the place to show
                                // the popup.
                                commonPopupBottomWindows?.showPopupWindow(window)
                            }

                            override fun onNetWorkError() {
                                ToastUtils.showToastShot("请检查网络")
                            }

                        })
            }
        })
    }
}
