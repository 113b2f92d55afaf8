/*
 * Fills each item_send_history row from a SendDetail with its date, template text, phone count, a
 * marked or unmarked label and a colored status. Two kinds of tap leave the row: a tap on the row
 * goes to mRVItemClickListener with the SendDetail, and a tap on tvProcess goes to singleCallback
 * with code 0 and the position. The owning screen decides what each tap does. The phone count,
 * mark styling and status need a context, so they are set only while mContext is non-null.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.SendDetail

import java.util.ArrayList

class SendHistoryAdapter(sendHistories: ArrayList<SendDetail>)
    : BaseAdapter<SendDetail>(sendHistories) {

    /**
     * When datas is null or holds null at this position, sendHistory is null and nothing is bound
     * or attached.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val sendHistory = datas?.get(position)
        if (sendHistory != null) {
            holder.itemView.setOnClickListener {
                // The lambda captures the position from this bind, so that value is what the
                // listener reports.
                mRVItemClickListener?.onItemClick(it, position, sendHistory)
            }
            holder.setText(cn.pelvira.app.R.id.tvDate, sendHistory.createTime)
            // The content goes through StringUtils.getTemplateText before it is shown, not as raw
            // text.
            holder.setText(cn.pelvira.app.R.id.tvDesc, StringUtils.getTemplateText(sendHistory.content))

            // Code 0 marks a tvProcess tap for the singleCallback receiver, apart from the
            // row-wide listener above.
            holder.setOnClickListener(R.id.tvProcess, View.OnClickListener { singleCallback?.onSingleCallback(0, position) })
            val lineView = holder.getView<LinearLayout>(cn.pelvira.app.R.id.line)
            lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            mContext?.let {
                // The has_phone_count string is formatted with num as its argument.
                holder.setText(R.id.tvPhoneCount, it.getString(R.string.has_phone_count, sendHistory.num))
                val tvStatus = holder.getView<TextView>(R.id.tvProcess)
                // Only markFlag 1 gets the green background and white text. Every other value,
                // including 0, gets the grey style, so each bind sets the text, background and
                // color again.
                if (sendHistory.markFlag == 1) {
                    tvStatus.text = "已标记"
                    tvStatus.background = ContextCompat.getDrawable(it, R.drawable.bg_circle_green_selecter)
                    tvStatus.setTextColor(ContextCompat.getColor(it, android.R.color.white))
                } else {
                    tvStatus.background = ContextCompat.getDrawable(it, R.drawable.bg_circle_grey_selecter)
                    tvStatus.text = "未标记"
                    tvStatus.setTextColor(ContextCompat.getColor(it, R.color.color_grey_text))
                }
                // Status 1 uses color_green, 2 and 5 use color_green_bg, and 3, 4 and 6 use
                // color_red. Values outside 1 to 6 match no branch, so tvStatus is not set for
                // them.
                when (sendHistory.status) {
                    1 -> {//已完成
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "已完成")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_green))
                    }
                    2 -> {//待发送
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "待发送")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_green_bg))
                    }
                    3 -> {//取消发送
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "取消发送")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_red))
                    }
                    4 -> {//平台拦截
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "平台拦截")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_red))
                    }
                    5 -> {//待审核
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "待审核")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_green_bg))
                    }
                    6 -> {//驳回
                        holder.setText(cn.pelvira.app.R.id.tvStatus, "驳回")
                        holder.setTextColor(cn.pelvira.app.R.id.tvStatus, ContextCompat.getColor(it, R.color.color_red))
                    }
                }
            }

        }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_send_history
}
