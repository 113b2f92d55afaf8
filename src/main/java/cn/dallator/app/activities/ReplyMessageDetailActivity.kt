/*
 * Shows one replied SMS, fetched by the id in the launching intent, and lets the user call its
 * number or open MineContainerActivity with it. requestData reads the id, shows the loading popup,
 * and on success fills the title with the mobile number and the body with the content. Every
 * outcome dismisses the popup. Both actions read the number back from the title view, so they act
 * on whatever that view currently shows.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.PhoneUtils
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ReplySms

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_replay_msg_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReplyMessageDetailActivity :BaseActivity(){
    private var messageId: Int = 0
    /**
     * Set only when a response carries data; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var replySms: ReplySms

    override fun getLayoutId(): Int {
        return R.layout.activity_replay_msg_detail
    }

    override fun initView() {

    }

    override fun initListener() {
        ivCallPhone.setOnClickListener {
            PhoneUtils.callPhone(this@ReplyMessageDetailActivity, tvMsgDetailTitle.text.toString())
        }

        commonTitleView.setRightIconClick {

            // Nothing opens while the title text is empty.
            if (!TextUtils.isEmpty(tvMsgDetailTitle.text.toString())){
                launchToActivity()
            }
        }
    }

    private fun launchToActivity() {
        GlobalScope.launch {
            val intent = Intent(this@ReplyMessageDetailActivity, MineContainerActivity::class.java)
            val bundle = Bundle()
            // The container gets the string resource id under KEY_FRAGMENT_TAG and the number
            // under phone, both inside the bundle nested as KEY_MINE_BUNDLE.
            bundle.putInt("KEY_FRAGMENT_TAG", R.string.add_black_list)
            bundle.putString("phone", tvMsgDetailTitle.text.toString())
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

    override fun requestData() {
        // A missing extra gives -1, which is still sent in the request.
        messageId = intent.getIntExtra("id", -1)

        loadingPopupWindows?.let {
            it.showPopupWindow(window.decorView)
        }
        ApiManager.instance.requestReplayMsgDetail(messageId)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ReplySms>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ReplySms>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    t.data?.let {
                        replySms = it
                        tvMsgDetailTitle.text = it.mobile
                        tvMsgDetailDesc.text = it.content

                        // An empty receiveTime leaves the time view with whatever text it already
                        // had.
                        if (!TextUtils.isEmpty(it.receiveTime)) {
                            tvMsgDetailTime.text = it.receiveTime
                        }
                    }
                }

                override fun onNetWorkError() {
                    loadingPopupWindows?.dismissPopupWindows()
                    ToastUtils.showToastShot("请检查网络")
                }

                // Server-side failures and network errors get different toasts; both close the
                // popup and leave the views unfilled.
                override fun onFailure(e: ApiException?) {
                    loadingPopupWindows?.dismissPopupWindows()
                    ToastUtils.showToastShot("请求出错")
                }

            })
    }
}
