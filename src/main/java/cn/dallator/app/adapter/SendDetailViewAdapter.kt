/*
 * Shows one row per send record, with its phone number and three delivery channels that each have
 * a status text, an icon and a retry button. The channel states are set to fixed values rather
 * than read from the record. Each retry button reports through singleCallback with code 1, 2 or 3
 * plus the record.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.SendDetailView

import java.util.ArrayList

class SendDetailViewAdapter(sendHistories: ArrayList<SendDetailView>) :
    BaseAdapter<SendDetailView>(sendHistories) {

    override fun getLayoutId(viewType: Int): Int {
        return (R.layout.item_send_detail_view)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = datas?.get(position)
        if (bean != null) {
            holder.setText(cn.pelvira.app.R.id.tvPhone, bean.phone)
            holder.setText(R.id.tvSMSDate,bean.date)
            // All three channel dates come from bean.date.
            holder.setText(R.id.tvSanXinDate,bean.date)
            holder.setText(R.id.tvYunHuDate,bean.date)

            (holder.getView(cn.pelvira.app.R.id.line) as LinearLayout).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // When mContext is null, nothing is set beyond the phone and dates. The first and
            // third channels are marked successful and hide their retry views, so only the second
            // channel's retry, code 2, stays visible to tap.
            if (mContext != null) {
                holder.setText(R.id.tvSMSSuccess,"发送成功")
                holder.setVisible(R.id.smsViewLine,View.GONE)
                holder.setVisible(R.id.tvSMSRetry,View.GONE)
                holder.setImageResource(R.id.ivSMSSuccess,R.mipmap.img_msg_success)
                (holder.getView(R.id.tvSMSRetry) as AppCompatTextView).setOnClickListener(View.OnClickListener {
                    singleCallback?.onSingleCallback(1,bean)
                })


                holder.setText(R.id.tvSanXin,"发送失败")
                holder.setVisible(R.id.sxViewLine,View.VISIBLE)
                holder.setVisible(R.id.tvSanXinRetry,View.VISIBLE)
                holder.setImageResource(cn.pelvira.app.R.id.ivSanXin,R.mipmap.img_sanxin_fail)
                (holder.getView(R.id.tvSanXinRetry) as AppCompatTextView).setOnClickListener(View.OnClickListener {
                    singleCallback?.onSingleCallback(2,bean)
                })



                holder.setText(R.id.tvYunHu,"发送成功")
                holder.setVisible(R.id.yunHuViewLine,View.GONE)
                holder.setVisible(R.id.tvYunHuRetry,View.GONE)
                holder.setImageResource(cn.pelvira.app.R.id.ivYunHu,R.mipmap.img_yunhu_success)
                (holder.getView(R.id.tvYunHuRetry) as AppCompatTextView).setOnClickListener(View.OnClickListener {
                    singleCallback?.onSingleCallback(3,bean)
                })


            }
          }

    }
}
