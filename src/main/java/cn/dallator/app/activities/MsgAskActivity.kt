/*
 * Lets the user type a question and submit it. As the user types, the text length is shown against
 * 500. The submit button rejects empty text, shows the base activity's loading popup and sends the
 * content with requestSubmitAsk. On success the server's message is shown and the screen closes.
 */
package cn.dallator.app.activities

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_msg_ask.*

/**
 * 消息提问
 */
class MsgAskActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_msg_ask
    }

    override fun initView() {
    }

    override fun initListener() {
        etAskContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0.
                tvCount.text = "${s?.length ?: 0}/500"

            }
        })

        acbSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val content = etAskContent.text.toString()
                // The text is not trimmed, so input of only whitespace passes this check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showCustomToast("请详细描述您的问题，以便于我们精准的答复。")
                    return
                }

                // loadingPopupWindows comes from BaseActivity and may be null, in which case no
                // popup is shown.
                loadingPopupWindows?.showPopupWindow(window.decorView)

                ApiManager.instance.requestSubmitAsk(content)
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>(){
                        // A failure only closes the loading popup and shows no message.
                        override fun onFailure(t: ApiException?) {
                            loadingPopupWindows?.dismissPopupWindows()
                        }

                        override fun onNetWorkError() {
                            // This is the only error case that shows the user a message.
                            ToastUtils.showToastShot("请检查网络")
                        }

                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                        }

                        override fun onSuccess(t: BaseResponse<String>) {
                            loadingPopupWindows?.dismissPopupWindows()
                            // The screen closes only when the response carries a message; with
                            // null data the popup closes and the user stays here.
                            t.data?.let {
                                ToastUtils.showCustomToast(it)
                                finish()
                            }
                        }
                    })




            }
        })

    }

}
