/*
 * Fills each item_send_sms row from a SendSMSModel with its code, a formatted phone number and a
 * name, and picks a type icon and color for the name. Taps go to singleCallback with the position
 * and a code: 1 for lineEditText, 3 for tvUserName and 2 for ivDel. The icon and color follow a
 * fixed priority: kind 0 first, then a phone that PhoneNumberFroMobile resolves, then kind 2, then
 * every other row.
 */
package cn.dallator.app.adapter

import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.utils.PhoneNumberFroMobile
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.SendSMSModel

import java.util.ArrayList

class SendSMSAdapter(sendSMSModels: ArrayList<SendSMSModel>) : BaseAdapter<SendSMSModel>(sendSMSModels) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val sendSMSItem = datas?.get(position)
        if (sendSMSItem != null) {
            holder.setText(cn.pelvira.app.R.id.tvNumbering, sendSMSItem.code)
            // The phone is shown through StringUtils.formatPhoneNumDownBar, not as stored.
            holder.setText(cn.pelvira.app.R.id.tvInputPhone, StringUtils.formatPhoneNumDownBar(sendSMSItem.phone))
            holder.setOnClickListener(cn.pelvira.app.R.id.lineEditText, View.OnClickListener { singleCallback?.onSingleCallback(1, position) })

            holder.setOnClickListener(cn.pelvira.app.R.id.tvUserName, View.OnClickListener {
                // Sound play is switched off through the application instance before code 3 is
                // reported. If getInstance returns null, only the callback runs.
                YLBApplication.getInstance()?.let { instance ->
                    instance.setIsPlaySound(false)
                }
                singleCallback?.onSingleCallback(3, position)
            })
            // For kind 0, TextUtils.isEmpty treats both null and "" as empty, so the fixed label
            // replaces either one. Other kinds show name as it is, even when it is empty.
            if (sendSMSItem.kind == 0) {
                holder.setText(cn.pelvira.app.R.id.tvUserName, if (TextUtils.isEmpty(sendSMSItem.name)) {
                    "黑名单"
                } else {
                    sendSMSItem.name
                })
            } else {
                holder.setText(cn.pelvira.app.R.id.tvUserName, sendSMSItem.name)
            }
            // The checks run in order. A kind 0 row keeps the kind 0 icon even when its phone
            // resolves. A kind 2 row whose phone resolves gets icon_book_logo with color_blue_2D
            // instead of the client icon. Each branch calls mContext!!, which throws when the
            // adapter has no context.
            if (sendSMSItem.kind == 0) {
                holder.setImageResource(R.id.imgUserType, R.mipmap.icon_black_logo)
                holder.setTextColor(cn.pelvira.app.R.id.tvUserName, ContextCompat.getColor(mContext!!, R.color.FF30374B))
            } else if (PhoneNumberFroMobile.getPhoneNumberFromMobile(sendSMSItem.phone).isNotNullOrEmpty()) {
                holder.setImageResource(R.id.imgUserType, R.mipmap.icon_book_logo)
                holder.setTextColor(cn.pelvira.app.R.id.tvUserName, ContextCompat.getColor(mContext!!, R.color.color_blue_2D))
            } else if (sendSMSItem.kind == 2) {
                holder.setImageResource(R.id.imgUserType, R.mipmap.icon_client_logo)
                holder.setTextColor(cn.pelvira.app.R.id.tvUserName, ContextCompat.getColor(mContext!!, R.color.FD6B01))
            } else {
                holder.setImageResource(R.id.imgUserType, R.mipmap.icon_notification_added_user)
                holder.setTextColor(cn.pelvira.app.R.id.tvUserName, ContextCompat.getColor(mContext!!, R.color.FF979A9F))
            }
            holder.setOnClickListener(R.id.ivDel, View.OnClickListener { singleCallback?.onSingleCallback(2, position) })
        }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_send_sms
}
