/*
 * Shows one message: it renders the MessageModel passed in the fragment arguments, then reloads it
 * from the server by id, shows it again and marks it read. The title bar's second right button
 * deletes it. initView either renders and starts requestData, or closes the activity when no
 * message was passed. requestData calls markReadMsg only after a successful load. deleteMsg
 * returns the message to the calling activity through the activity result. All three requests use
 * messageId, which only showNotification sets, so it must run first. Every subscription's
 * Disposable goes into disposableList, which onDestroy disposes.
 */
package cn.dallator.app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.MessageModel
import com.dalvovex.networkapi.utils.LogUtils

import io.reactivex.disposables.Disposable

/**
 *@description :消息详情
 */
class MineMsgDetailFragment : BaseFragment() {

    /**
     * Stays 0 until showNotification sees a non-zero id, so a request made before that sends id 0.
     */
    private var messageId = 0

    /**
     * Starts as the argument copy, is replaced by the server copy in requestData, and is sent back
     * to the caller after a delete.
     */
    var message: MessageModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_detail
    }

    override fun initView() {
        val data: Bundle? = arguments
        if (data != null) {
            // This key is also used for the result bundle in deleteMsg, so the caller reads the
            // message back under the same name.
            val serializ = data.getSerializable("KEY_MESSAGE_DETAIL")
            if (serializ != null) {
                message = serializ as MessageModel
            }
        }
        // showNotification runs before requestData because it fills in messageId, which the
        // request sends.
        message?.let {
            showNotification(it)
            requestData()
        } ?: kotlin.run {
            //参数错误
            activity!!.finish()
        }
    }

    private fun showNotification(msg: MessageModel) {
        // A zero id is ignored, so messageId keeps its earlier value, for example the one taken
        // from the arguments.
        if (msg.id != 0) {
            messageId = msg.id
        }
        //标题
        if (!TextUtils.isEmpty(msg.title)) {
            // Empty fields are skipped, so a blank server value leaves the text shown from the
            // argument copy.
            requireView().findViewById<TextView>(R.id.tvMsgDetailTitle).text = msg.title
        }
        //内容
        if (!TextUtils.isEmpty(msg.content)) {
            // The content is parsed as HTML, so its tags become styled text instead of showing as
            // raw markup.
            requireView().findViewById<TextView>(R.id.tvMsgDetailDesc).text = Html.fromHtml(msg.content)
        }
        //日期
        if (!TextUtils.isEmpty(msg.createTime)) {
            requireView().findViewById<TextView>(R.id.tvMsgDetailTime).text = msg.createTime
        }
    }

    override fun initListener() {
        //删除
        requireView().findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click {
           deleteMsg()
        }
    }

    private fun deleteMsg() {
        // The activity is captured as it, so setResult and finish act on the same activity that
        // started the request.
        activity?.let {
            ApiManager.getInstance().requestDelMessageById(messageId)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onFailure(t: ApiException?) {
                        ToastUtils.showToastShot("请求出错")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        if (t.isSuccess) {
                            // On success the server's data string is shown directly as the toast
                            // text.
                            ToastUtils.showToastShot(t.data!!)
                            val bundle = Bundle()
                            // The message goes into a Bundle stored under KEY_MINE_BUNDLE, so the
                            // caller gets it back with RESULT_OK.
                            bundle.putSerializable("KEY_MESSAGE_DETAIL", this@MineMsgDetailFragment.message)
                            it.setResult(Activity.RESULT_OK, Intent().putExtra("KEY_MINE_BUNDLE", bundle))
                            it.finish()
                        } else {
                            ToastUtils.showToastShot("请求出错")
                        }
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
        }
    }

    override fun requestData() {
        if (activity != null) {
            ApiManager.getInstance().requestUserMessageById(messageId)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<MessageModel>>() {
                    override fun onFailure(t: ApiException?) {
                        ToastUtils.showToastShot("请求出错")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<MessageModel>) {
                        // When the body has no data, a toast is shown and the view keeps the
                        // argument rendering.
                        if (t.data == null) {
                            ToastUtils.showToastShot("请求出错")
                        } else {
                            message = t.data!!
                            //显示并标记已读
                            showNotification(message!!)
                            // Marking as read happens only after the detail has loaded. Its
                            // failures are silent.
                            markReadMsg()
                        }
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
        }
    }

    private fun markReadMsg() {
        if (activity != null) {
            ApiManager.getInstance().requestReadMessageById(messageId)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onFailure(t: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        // Kotlin's and evaluates both sides. The data is logged only when the call
                        // succeeded and data is not null.
                        if (t.isSuccess and (t.data != null)) {
                            //打印已读标识
                            LogUtils.d(t.data!!)
                        }
                    }

                    override fun onNetWorkError() {
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the active subscriptions stops their callbacks from reaching views after the
        // fragment is destroyed.
        disposableList.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
