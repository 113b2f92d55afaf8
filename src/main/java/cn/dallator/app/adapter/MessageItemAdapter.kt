/*
 * Shows messages as rows as wide as the screen, each with a title, time, text, unread marker and
 * type icon, and passes taps to two optional callbacks. Callers register setOnMsgCallBack to open
 * a message and setOnDeleteMsgCallBack to remove one; if neither is set, taps do nothing. The
 * screen width is read once into fixedWidth and reused on later binds.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.MessageModel

import java.util.ArrayList

class MessageItemAdapter(messages: ArrayList<MessageModel>) : BaseAdapter<MessageModel>(messages) {
    private var onMsgDetailCallBack: OnMsgDetailCallBack? = null
    private var onDeleteMsgCallBack: OnDeleteMsgCallBack? = null

    /**
     * Zero means the width has not been measured yet. It stays zero, and is read again on the next
     * bind, while mContext or its display metrics are null.
     */
    private var fixedWidth: Int = 0
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_message
    }


    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val msg = datas?.get(position)
        if (fixedWidth==0){
            fixedWidth = mContext?.resources?.displayMetrics?.widthPixels ?: 0
        }
        val viewContent=holder.getView<View>(R.id.rlMsgItemContent)
        // The width is written only when it differs. For example, a row laid out at 0 on a
        // 1080-pixel-wide screen is set to 1080.
        if (fixedWidth!= viewContent.layoutParams.width){
            viewContent.layoutParams.width=fixedWidth
        }
        if (msg != null) {
            msg.title?.let { holder.setText(R.id.tvMsgTitle, it) }
            holder.setText(R.id.tvMsgTime, msg.createTime)
            holder.setText(R.id.tvMsgDesc, msg.content)
            // Any other readStatus or type value leaves the marker and icon as a recycled row last
            // set them.
            when (msg.readStatus) {
                0 -> holder.setVisible(R.id.ivMsgStatus, View.VISIBLE)
                1 -> holder.setVisible(R.id.ivMsgStatus, View.INVISIBLE)
            }

            when (msg.type) {
                //系统消息
                0 -> holder.setImageResource(R.id.ivMsgIcon, R.mipmap.system_msg_type)
                //余额提醒
                1 -> holder.setImageResource(R.id.ivMsgIcon, R.mipmap.recharge_msg_type)
                //活动消息
                2 -> holder.setImageResource(R.id.ivMsgIcon, R.mipmap.activity_msg_type)
            }
            holder.setOnClickListener(R.id.rlMsgItemContent, View.OnClickListener {
                onMsgDetailCallBack?.msgDetail(msg)
            })

            // The last row hides its divider. Every other row has to set it visible again because
            // rows are reused.
            if (datas != null && position + 1 == datas!!.size) {
                holder.setVisible(R.id.vMsgBottomLine, View.GONE)
            } else {
                holder.setVisible(R.id.vMsgBottomLine, View.VISIBLE)
            }
            holder.setOnClickListener(R.id.ivMsgItemRemove, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the position captured at bind time, not the message itself.
                    onDeleteMsgCallBack?.deleteMsg(position)
                }

            })
        }

    }


    /**
     * 消息详情
     */
    interface OnMsgDetailCallBack {
        fun msgDetail(msg: MessageModel)
    }

    fun setOnMsgCallBack(callBack: OnMsgDetailCallBack) {
        this.onMsgDetailCallBack = callBack
    }

    /**
     * 删除消息
     */
    interface OnDeleteMsgCallBack {
        fun deleteMsg(position: Int)
    }

    fun setOnDeleteMsgCallBack(callBack: OnDeleteMsgCallBack) {
        this.onDeleteMsgCallBack = callBack
    }


}
