/*
 * Renders each SendDetail as a list row with the recipient's name, formatted phone, content and
 * region, plus a delivery status block for each of three channels (SMS, flash and voice).
 * onBindViewHolder fills the row, labels each channel with setStatusText and picks success or
 * failure icons with setImage. A failed channel's block gets a click handler that calls
 * requestFailDesc, which fetches a failure description and shows it in a dialog. Row clicks go out
 * through singleCallback as integer codes 0–4, and the empty-name edit entry goes through
 * editUserInfo. mContext is cast to Activity, BaseActivity and CallPhonePopupWindows.PhoneBack, so
 * the host must be all three or the casts throw ClassCastException.
 */
package cn.dallator.app.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CallPhonePopupWindows
import cn.dallator.app.widget.dialog.CustomerMsgFailDesDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonDialogShowContentModel
import com.dalvovex.networkapi.api.model.SendDetail
import com.dalvovex.networkapi.api.model.SmsFailModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

/**
 * The list is handed to BaseAdapter, and rows read it back through datas by adapter position.
 */
class SendDetailAdapter(sendHistories: ArrayList<SendDetail>) : BaseAdapter<SendDetail> (sendHistories) {


    /**
     * Stays null until setMeditUserInfo is called; until then, taps on the edit entry do nothing.
     */
    private var mEditUserInfo: editUserInfo? = null //编辑用户回调

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_send_detail
    }

    /**
     * Every view property is set on every bind, whether to visible or gone, set or cleared, so a
     * recycled holder does not keep the previous record's state.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // If datas is null or the position holds null, nothing is bound and the holder keeps its
        // old content.
        val sendHistory = datas?.get(position)

        sendHistory?.let {
            val detail = it
            holder.setText(R.id.userName, it.name)


            // TextUtils.isEmpty treats both null and "" as empty, so a missing name hides the name
            // view and shows editUserName instead.
            holder.setVisible(R.id.userName,if(!TextUtils.isEmpty(it.name)) View.VISIBLE else View.GONE )
            //没有用户名时显示编辑入口
            holder.setVisible(R.id.editUserName,if(TextUtils.isEmpty(it.name)) View.VISIBLE else View.GONE )
            holder.setOnClickListener(R.id.editUserName, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    mEditUserInfo?.apply {
                        // Position and mobile are captured when the row is bound, so the callback
                        // gets the values from that bind.
                        toEdit(position, detail.mobile)
                    }
                }
            })



            // The visible number is formatted, but the popup and the call callback below get the
            // raw it.mobile.
            holder?.setText(R.id.tvPhone, StringUtils.formatPhoneNum(it.mobile))
            holder?.setOnClickListener(R.id.tvPhone, object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The screen showing the list (SendDetailActivity or SendDetailSearchActivity)
                    // receives the popup's phone callback.
                    val callPhoneWindow = CallPhonePopupWindows(mContext as Activity)
                    callPhoneWindow.setPhone(it.mobile)
                    // The cast only runs when the phone text is tapped, so a host that does not
                    // implement PhoneBack fails at that moment, not at bind time.
                    callPhoneWindow.setPhoneBack(mContext as CallPhonePopupWindows.PhoneBack)
                    callPhoneWindow.showPopupWindow(view)
                }
            })

            holder?.setText(R.id.tvDesc, it.content)
            holder?.setText(R.id.phoneCity, it.ownership)
            holder?.setVisible(R.id.phoneCity,if(!TextUtils.isEmpty(it.ownership)) View.VISIBLE else View.GONE )

            val view  = holder.getView<LinearLayout>(R.id.line)
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            // Type 7 shows all three channel blocks first; the null checks below then hide any
            // channel the record has no status for. The order matters: calling setChecked after
            // them would show blocks again for channels with no status.
            setChecked(holder,7)

            holder?.setOnClickListener(R.id.ivCallPhone, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Code 4 carries the mobile String, while codes 0–3 below carry the Int
                    // position, so the receiver must tell them apart by code.
                    singleCallback?.onSingleCallback(4, it.mobile)
                }
            })


            if (it.smsStatus != null) {
                holder?.setVisible(R.id.llSMSLayout, View.VISIBLE)
                // The !! is covered by the null check just above; the status code becomes a
                // Chinese label via setStatusText.
                setStatusText(holder?.getView<TextView>(R.id.tvSMSSuccess) , it.smsStatus!!)

            } else {
                holder?.setVisible(R.id.llSMSLayout, View.GONE)
            }

            if (it.flashStatus != null) {
                holder?.setVisible(R.id.llSanXinLayout, View.VISIBLE)

                setStatusText(holder?.getView<TextView>(R.id.tvSanXin), it.flashStatus!!)
            } else {
                holder?.setVisible(R.id.llSanXinLayout, View.GONE)
            }

            if (it.voiceStatus != null) {
                holder?.setVisible(R.id.llYunHuLayout, View.VISIBLE)
                setStatusText(holder?.getView<TextView>(R.id.tvYunHu), it.voiceStatus!!)
            } else {
                holder?.setVisible(R.id.llYunHuLayout, View.GONE)
            }



            //设置图标
            if (it.smsStatus == 1 || it.smsStatus == 2 || it.smsStatus == 3 || it.smsStatus == 9) {
                // Statuses 1, 2, 3, 9 and 11 count as success for the icon; any other value,
                // including null, gets the failure icon and a clickable failure description. For
                // example, smsStatus 5 goes to the else branch, so tapping the SMS block requests
                // its failure reason.
                setImage(it, true, 0, holder)
            } else if (it.smsStatus == 11) {
                setImage(it, true, 0, holder)
            } else {
                setImage(it, false, 0, holder)
            }

            // Same success set as for SMS, applied to the flash channel (type 1).
            if (it.flashStatus == 1 || it.flashStatus == 2 || it.flashStatus == 3 || it.flashStatus == 9) {
                setImage(it, true, 1, holder)
            } else if (it.flashStatus == 11) {
                setImage(it, true, 1, holder)
            } else {
                setImage(it, false, 1, holder)
            }

            // Same success set again, applied to the voice channel (type 2).
            if (it.voiceStatus == 1 || it.voiceStatus == 2 || it.voiceStatus == 3 || it.voiceStatus == 9) {
                setImage(it, true, 2, holder)
            } else if (it.voiceStatus == 11) {
                setImage(it, true, 2, holder)
            } else {
                setImage(it, false, 2, holder)
            }
            //已标记
            holder?.setOnClickListener(R.id.tvProcess, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Code 0 with the row position; the host decides what marking does.
                    singleCallback?.onSingleCallback(0, position)
                }
            });
            //重试
            holder?.setOnClickListener(R.id.tvSMSRetry, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Code 1 asks the host to retry the SMS send for this position.
                    singleCallback?.onSingleCallback(1, position)
                }
            });
            //闪信重试
            holder?.setOnClickListener(R.id.tvSanXinRetry, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Code 2 asks the host to retry the flash send for this position.
                    singleCallback?.onSingleCallback(2, position)
                }
            });
            //闪信日期
            holder?.setOnClickListener(R.id.tvSanXinDate, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Code 3 goes out when the flash date text is tapped, not a separate button.
                    singleCallback?.onSingleCallback(3, position)
                }
            });

            // The context label lets the holder.apply blocks below pass this Context to
            // ContextCompat while the holder is the receiver. If mContext is null, name color,
            // dates, mark state and status text are not updated.
            mContext?.apply context@{
                // kind picks the name color: 0 black, 2 FD6B01, 3 color_blue; every other value
                // gets the grey FF979A9F.
                when(it.kind){
                    0 ->{ holder?.setTextColor(R.id.userName, ContextCompat.getColor(this, R.color.black)) }
                    2 ->{
                        holder?.setTextColor(R.id.userName, ContextCompat.getColor(this, R.color.FD6B01))
                    }
                    3 ->{  holder?.setTextColor(R.id.userName, ContextCompat.getColor(this, R.color.color_blue)) }
                    else ->{   holder?.setTextColor(R.id.userName, ContextCompat.getColor(this, R.color.FF979A9F)) }

                }

                holder?.setText(R.id.tvSMSDate, it.smsTime)
                holder?.setText(R.id.tvYunHuDate, it.voiceTime)
                holder?.setText(R.id.tvSanXinDate, it.flashTime)

                val tvStatus = holder?.getView<TextView>(R.id.tvProcess)
                // Only markFlag 1 counts as marked; any other value shows the grey unmarked style.
                // Both branches set text, color and background so recycled rows don't mix styles.
                if (it.markFlag == 1) {
                    tvStatus?.text = "已标记"
                    tvStatus?.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                    tvStatus?.background = ContextCompat.getDrawable(this, R.drawable.bg_circle_green_selecter)
                } else {
                    tvStatus?.background = ContextCompat.getDrawable(this, R.drawable.bg_circle_grey_selecter)
                    tvStatus?.text = "未标记"
                    tvStatus?.setTextColor(ContextCompat.getColor(this, R.color.color_grey_text))
                }

                // 1, 2, 3, 9 and 11 are shown in green; the other listed codes are shown in red.
                // The green branches also set ivSMSSuccess to the success image. Because this runs
                // after setImage, that image replaces whatever icon smsStatus chose, but the click
                // handler setImage set stays in place.
                when (it.sendFlag) {
                    //0:失败 1:成功 2:未发送 3:发送中 4:发送终止
                    0 -> {
                        holder?.apply {
                            setText(R.id.tvStatus, getString(R.string.failure_submit))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))

                        }
                    }
                    1 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.send_success))
                            setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_green_bg))
                        }
                    }
                    2 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.unsent))
                            setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_green_bg))
                        }
                    }
                    3 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.sending))
                            setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_green_bg))
                        }
                    }
                    4 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.send_stop))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    5 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.mark_as_successful))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    6 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.pending_review))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    7 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.blacklist))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    8 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.turn_down))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    9 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.illegal_number))
                            setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_green_bg))
                        }
                    }
                    10 -> {
                        holder?.apply{
                            setText(R.id.tvStatus, getString(R.string.receive_failed))
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_red))
                        }
                    }
                    11 -> {
                        holder?.apply {
                            setText(R.id.tvStatus, getString(R.string.receive_success))
                            setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                            setTextColor(R.id.tvStatus, ContextCompat.getColor(this@context, R.color.color_green_bg))
                        }
                    }

                    else -> {
                    }
                }

            }
        }
    }


    /**
     * @param model      SendDetail
     * @param result     true:表示成功状态 false:表示失败状态
     * @param type       0:表示直投 1:表示闪信 2:表示语音
     * @param holder     返回更新对象
     */
    private fun setImage(model: SendDetail, result: Boolean, type: Int, holder: CommonViewHolder) {
        // Success branches pass null to remove any failure handler a recycled holder may still
        // have; failure branches attach one that reports the given channel's rptcode and status.
        when (type) {
            0 -> {
                if (result) {
                    holder.setOnClickListener(R.id.llSMSLayout, null)
                    holder.setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_success)
                } else {

                    holder.setOnClickListener(R.id.llSMSLayout, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Reads model.smsRptcode when tapped, so the request uses the record
                            // bound to this holder at bind time.
                            requestFailDesc(model, model.smsRptcode, model.smsStatus)
                        }
                    })
                    holder.setImageResource(R.id.ivSMSSuccess, R.mipmap.img_msg_fail)
                }

            }
            1 -> {
                if (result) {
                    holder.setOnClickListener(R.id.llSanXinLayout, null)
                    holder.setImageResource(R.id.ivSanXin, R.mipmap.img_sanxin_success)
                } else {

                    holder.setImageResource(R.id.ivSanXin, R.mipmap.img_sanxin_fail)
                    holder.setOnClickListener(R.id.llSanXinLayout, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            requestFailDesc(model, model.flashRptcode, model.flashStatus)
                        }
                    })
                }

            }
            2 -> {
                if (result) {
                    holder.setOnClickListener(R.id.llYunHuLayout, null)
                    holder.setImageResource(R.id.ivYunHu, R.mipmap.img_yunhu_success)
                } else {
                    holder.setImageResource(R.id.ivYunHu, R.mipmap.img_yunhu_fail)
                    holder.setOnClickListener(R.id.llYunHuLayout, object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            requestFailDesc(model, model.voiceRptcode, model.voiceStatus)
                        }
                    })
                }
            }
        }
    }


    /**
     * The labels follow the per-channel status codes, which are numbered differently from
     * sendFlag: 3 here is pending review, while sendFlag 3 is sending. Values outside 0–11 leave
     * the TextView's text as it was.
     */
    private fun setStatusText(textView: TextView?, status: Int) {
        when (status) {
            0 -> {
                textView?.text = "提交失败"
            }
            1 -> {
                textView?.text = "提交成功"
            }
            2 -> {
                textView?.text = "待发送"
            }
            3 -> {
                textView?.text = "待审核"
            }
            4 -> {
                textView?.text = "黑名单"
            }
            5 -> {
                textView?.text = "已驳回"
            }
            6 -> {
                textView?.text = "取消发送"
            }
            7 -> {
                textView?.text = "平台拦截"
            }
            8 -> {
                textView?.text = "号码有误"
            }
            9 -> {
                textView?.text = "发送中"
            }
            10 -> {
                textView?.text = "接收失败"
            }
            11 -> {
                textView?.text = "成功接收"
            }
            else -> {
            }
        }
    }


    /**
     * type works as a bit set: 1 is SMS, 2 is voice, 4 is flash, and sums combine them. For
     * example, 5 = 1 + 4 shows SMS and flash, and 7 = 1 + 2 + 4 shows all three. All three blocks
     * are hidden first, so any value outside 1–7 leaves them all hidden.
     */
    private fun setChecked(holder: CommonViewHolder, type: Int) {
        holder.setVisible(R.id.llSMSLayout, View.GONE)
        holder.setVisible(R.id.llYunHuLayout, View.GONE)
        holder.setVisible(R.id.llSanXinLayout, View.GONE)
        when (type) {
            1 -> {
                holder.setVisible(R.id.llSMSLayout, View.VISIBLE)
            }
            2 -> {
                holder.setVisible(R.id.llYunHuLayout, View.VISIBLE)
            }
            3 -> {
                holder.setVisible(R.id.llSMSLayout, View.VISIBLE)
                holder.setVisible(R.id.llYunHuLayout, View.VISIBLE)
            }
            4 -> {
                holder.setVisible(R.id.llSanXinLayout, View.VISIBLE)
            }
            5 -> {
                holder.setVisible(R.id.llSMSLayout, View.VISIBLE)
                holder.setVisible(R.id.llSanXinLayout, View.VISIBLE)
            }
            6 -> {
                holder.setVisible(R.id.llYunHuLayout, View.VISIBLE)
                holder.setVisible(R.id.llSanXinLayout, View.VISIBLE)
            }
            7 -> {
                holder.setVisible(R.id.llSMSLayout, View.VISIBLE)
                holder.setVisible(R.id.llYunHuLayout, View.VISIBLE)
                holder.setVisible(R.id.llSanXinLayout, View.VISIBLE)
            }
            else -> {
            }
        }
    }

    /**
     * Shows the host's loading view, then sends the report code, mobile and status to the
     * fail-description endpoint. A null status is turned into the string "null" by Kotlin's
     * toString on a nullable Int.
     */
    private fun requestFailDesc(sendDetail: SendDetail, chnRptcode: String, status: Int?) {
        (mContext as BaseActivity).showLoading()
        ApiManager.getInstance()
                .requestFailDesc(chnRptcode, sendDetail.mobile, status.toString())
                .compose<BaseResponse<SmsFailModel>>(SchedulersUtil.applyApiSchedulers<BaseResponse<SmsFailModel>>())
                .subscribe(object : ApiSubscriber<BaseResponse<SmsFailModel>>() {

                    // The subscription is handed to the host activity so it can be disposed with
                    // it.
                    override fun onSubscribe(d: Disposable) {
                        (mContext as BaseActivity).addDisposable(d)
                    }

                    // API failures only hide the loading view; no message is shown.
                    override fun onFailure(e: ApiException) {
                        (mContext as BaseActivity).dismissLoadingView()
                    }

                    override fun onSuccess(t: BaseResponse<SmsFailModel>) {
                        (mContext as BaseActivity).dismissLoadingView()
                        // A dialog appears only when the response is successful and data is
                        // non-null; otherwise the loading view closes and nothing else happens.
                        if (t.isSuccess) {
                            t.data?.let {
                                var state = false
                                // Uses the same success set as the icon logic (1, 2, 3, 9, 11), so
                                // the dialog's state flag matches the icon the user tapped. With
                                // status 11, state is true; with 0, it stays false.
                                if (status == 1 || status == 2 || status == 3 || status == 9) {
                                    state = true
                                } else if (status == 11) {
                                    state = true
                                }
                                // The dialog model pairs that state with the server's memo and msg
                                // fields.
                                val model = CommonDialogShowContentModel(state, it.memo, it.msg)
                                val customerMsgFailDesDialog = CustomerMsgFailDesDialog(mContext as BaseActivity, model)
                                customerMsgFailDesDialog.show()
                            }
                        }

                    }

                    // A network error hides the loading view and shows a long "no network" toast.
                    override fun onNetWorkError() {
                        (mContext as BaseActivity).dismissLoadingView()
                        ToastUtils.showToastLong("无网络")
                    }
                })
    }

    /**
     * Replaces any listener set earlier; it is only read when editUserName is tapped.
     */
    fun setMeditUserInfo(meditUserInfo: editUserInfo) {
        mEditUserInfo = meditUserInfo
    }

    /**
     * Implemented by the host to open editing for a row whose name is empty.
     */
    interface editUserInfo{
        /**
         * position is the adapter index at bind time, and mobile is the row's raw unformatted
         * number.
         */
        fun toEdit(position: Int, mobile: String)

    }

}
