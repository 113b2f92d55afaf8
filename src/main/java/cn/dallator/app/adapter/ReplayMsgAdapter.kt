/*
 * Binds each ReplySms into an item_reply_msg row. The displayed name and its color come from kind,
 * with the contact name or formatted mobile as the text. The avatar is chosen from digits of the
 * mobile number, and readStatus toggles between a new-message marker and a replied label. The row
 * has two tap targets: llSupper forwards to mRVItemClickListener, and tv_item_delete reports code
 * 1 with the position to singleCallback.
 */
package cn.dallator.app.adapter

import android.view.View

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.UserHeadIconUtils

import com.dalvovex.networkapi.api.model.ReplySms

import java.util.ArrayList

class ReplayMsgAdapter(replySmsList:ArrayList<ReplySms>) :BaseAdapter<ReplySms>(replySmsList){
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_reply_msg
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val replySms: ReplySms? = datas?.get(position)
        // The divider is GONE on the last row and VISIBLE everywhere else.
        holder.setVisible(cn.pelvira.app.R.id.vBLine, if (datas != null && position == datas!!.size - 1) View.GONE else View.VISIBLE)
        replySms?.let {
            holder.setOnClickListener(R.id.llSupper) { view ->
                mRVItemClickListener?.onItemClick(view, position, it)
            }
            // Name text and color are set only when mContext is non-null, because the color lookup
            // needs a context.
            mContext?.let { context ->
                if(it.kind == 0){
                    holder.setText(R.id.tvPhoneNum,"黑名单")
                    holder.setTextColor(R.id.tvPhoneNum,ContextCompat.getColor(context,R.color.black))
                }else{
                    // A null or empty name falls back to the mobile number formatted by
                    // StringUtils.formatPhoneNum.
                    if(it.name.isNullOrEmpty()){
                        holder.setText(R.id.tvPhoneNum,StringUtils.formatPhoneNum(it.mobile))
                    }else{
                        holder.setText(R.id.tvPhoneNum,it.name)
                    }
                    // kind 2 is orange, kind 3 is blue, and every other non-zero kind uses the
                    // default text color.
                    when(it.kind){
                        2->{
                            holder.setTextColor(R.id.tvPhoneNum,ContextCompat.getColor(context,R.color.color_orange))
                        }
                        3->{
                            holder.setTextColor(R.id.tvPhoneNum,ContextCompat.getColor(context,R.color.color_blue))
                        }
                        else->{
                            holder.setTextColor(R.id.tvPhoneNum,ContextCompat.getColor(context,R.color.color_black_text))
                        }
                    }
                }
            }

            it.mobile?.let {
                // The icon key uses the two characters just before the last one. For mobile
                // "13800001234" (length 11), substring(8, 10) gives "23", so the key is "icon_23".
                holder.setImageResource(R.id.ivReplayHead,UserHeadIconUtils.getUserIcon("icon_"+it.substring(it.length-3,it.length-1)))
            }

            holder.setText(cn.pelvira.app.R.id.tvTime,it.receiveTime)
            holder.setText(cn.pelvira.app.R.id.tvDesc,it.content)

            // readStatus 0 shows the new-message marker and hides the replied label; any other
            // value does the reverse.
            if (it.readStatus == 0){
                holder.setVisible(R.id.tvIsReplay,View.GONE)
                holder.setVisible(R.id.ivNewMsg,View.VISIBLE)
            }else{
                holder.setVisible(R.id.tvIsReplay,View.VISIBLE)
                holder.setVisible(R.id.ivNewMsg,View.GONE)
            }
            // Delete goes through singleCallback rather than the item listener, passing 1 and the
            // position captured at bind time.
            holder.setOnClickListener(R.id.tv_item_delete) {
                singleCallback?.onSingleCallback(1,position)
            }
        }
    }
}
