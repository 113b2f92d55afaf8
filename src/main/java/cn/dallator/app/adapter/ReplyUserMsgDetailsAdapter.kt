/*
 * Binds a chat-style list of reply messages. Each row gets a left or right layout from the
 * message's type and an icon that shows delivery status. getItemViewType passes the item's type to
 * getLayoutId, which turns type 1 into the left layout and any other type into the right one;
 * onBindViewHolder then fills that row. Tapping the icon of a failed message calls
 * requestFailDesc, which asks the server for the failure reason and shows it in a dialog. The
 * adapter's context must be a BaseActivity, which owns the loading view and the request's
 * disposable.
 */
package cn.dallator.app.adapter

import android.text.TextUtils
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserHeadIconUtils
import cn.dallator.app.widget.dialog.CustomerMsgFailDesDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonDialogShowContentModel
import com.dalvovex.networkapi.api.model.ReplyUserMsgChatModel
import com.dalvovex.networkapi.api.model.SmsFailModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

class ReplyUserMsgDetailsAdapter(arrayList: ArrayList<ReplyUserMsgChatModel>):BaseAdapter<ReplyUserMsgChatModel>(arrayList) {
    override fun getLayoutId(viewType: Int): Int {
       if (viewType  == 1){
           return R.layout.item_reply_msg_left
       }
       return  R.layout.item_reply_msg_right
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = datas?.get(position)
        if (bean != null) {
            if (bean.showTime != null)
            holder.setText(R.id.tvReplyMsgTime,bean.showTime)
            // Statuses 1, 2, 3, 9 and 11 count as delivered and -1 hides the icon. Any other
            // value, such as 0 or 12, shows the fail icon.
            if (bean.status == 1 || bean.status == 2
                || bean.status == 3 || bean.status == 9 || bean.status == 11){
                holder.setVisible(R.id.ivReplaySendStatus,View.VISIBLE)
                holder.setImageResource(R.id.ivReplaySendStatus,R.mipmap.icon_reply_msg_success)
            }else if (bean.status == -1){
                holder.setVisible(R.id.ivReplaySendStatus,View.GONE)
            }else{
                holder.setVisible(R.id.ivReplaySendStatus,View.VISIBLE)
                holder.setImageResource(R.id.ivReplaySendStatus,R.mipmap.icon_reply_msg_fail)
            }
            // Only these statuses get a tappable icon, so a status such as 12 shows the fail icon
            // with no listener.
            if (bean.status == 0 || bean.status == 4 || bean.status == 5 || bean.status == 6
                || bean.status == 7 || bean.status == 8 || bean.status == 10){
                holder.setOnClickListener(R.id.ivReplaySendStatus,View.OnClickListener {
                    requestFailDesc(bean.mobile,bean.rptCode.toString(),bean.status)
                })
            }else{
                // Clearing the listener matters because rows are reused, and a row bound earlier
                // to a failed message would otherwise keep its click.
                holder.setOnClickListener(R.id.ivReplaySendStatus,null)
            }
            holder.setVisible(R.id.tvReplyMsgTime,if (TextUtils.isEmpty(bean.showTime))View.GONE else View.VISIBLE)
            holder.setText(R.id.tvReplyMsgContent,bean.content)
            // the head icon is chosen by two digits near the end of the mobile number
            if (bean.type == 1)
            // For mobile 13912345678 the substring covers indexes 8 to 9, "67", giving icon_67. A
            // null mobile sets no image, so the reused view keeps its old one.
            bean.mobile?.let { holder.setImageResource(R.id.ivReplayUserHead,UserHeadIconUtils.getUserIcon("icon_"+it.substring(it.length-3,it.length-1))) }
            else

                holder.setImageResource(R.id.ivReplayUserHead,R.mipmap.icon_default_head)

        }
    }


    override fun getItemViewType(position: Int): Int {
        val bean = datas?.get(position)
        if (bean != null) {
          return bean.type
        }
        return super.getItemViewType(position)
    }

    /**
     * The API takes code before mobile. A null status is sent as the text "null" through Kotlin's
     * toString.
     */
    fun requestFailDesc(mobile:String?,code: String?, status:Int?) {
        (mContext as BaseActivity).showLoading()
        ApiManager.getInstance().requestFailDesc(code,mobile,status.toString())
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object :
                ApiSubscriber<BaseResponse<SmsFailModel>>(){
                override fun onFailure(t: ApiException) {
                    (mContext as BaseActivity).dismissLoadingView()
                }

                // The dialog appears only when the response reports success and carries data;
                // otherwise the loading view just closes.
                override fun onSuccess(t: BaseResponse<SmsFailModel>) {
                    (mContext as BaseActivity).dismissLoadingView()
                    if (t.isSuccess){
                        if (null != t.data) {
                            val dialog = CustomerMsgFailDesDialog(mContext as BaseActivity,
                                CommonDialogShowContentModel(false,t.data.memo,t.data.msg))
                            dialog.show()
                        }
                    }
                }

                // Network errors also close the loading view and show a long toast.
                override fun onNetWorkError() {
                    (mContext as BaseActivity).dismissLoadingView()
                    ToastUtils.showToastLong("无网络")
                }

                // Handing the subscription to the activity lets the activity keep it with its
                // other disposables.
                override fun onSubscribe(d: Disposable) {
                    (mContext as BaseActivity).addDisposable(d)
                }

            })
    }


}
