/*
 * Binds each PayHistory into an item_pay_top_up row of a list built on BaseAdapter. The sign on
 * the amount depends on the adapter-wide type field. The status label, its color and visibility
 * come from payStatus. The title text and icon come from payType. Tapping a row passes the row
 * view, its position and the PayHistory to mRVItemClickListener, which is inherited from
 * BaseAdapter.
 */
package cn.dallator.app.adapter

import android.text.TextUtils
import android.view.View

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.PayHistory

import java.util.ArrayList

class PayTopUpHistoryAdapter(payHistoris:ArrayList<PayHistory>) :BaseAdapter<PayHistory>(payHistoris){
    /**
     * Sign mode shared by every row: 0 or 1 prefixes the amount with "+", and any other value
     * prefixes "-". For example, type 2 with payMoney 50 shows "-50". Nothing here rebinds the
     * rows when this changes, so set it before the list binds.
     */
    var type:Int = 0
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pay_top_up
    }

    override fun onBindViewHolder(holder:CommonViewHolder, position: Int) {
        // The bottom divider is hidden only on the last row; with 3 items, position 2 hides it. It
        // stays visible when datas is null.
        holder.setVisible(cn.pelvira.app.R.id.vBLine, datas == null || position != datas!!.size - 1)
        val history: PayHistory? = datas?.get(position)
        history?.let { history ->
            holder.itemView.setOnClickListener {
                // The listener is reattached on each bind, so it captures the position and history
                // of the current binding.
                mRVItemClickListener?.onItemClick(holder.itemView, position, history)
            }

            when (type) {
                0, 1 -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayPrice, "+${history.payMoney}")
                }
                else -> holder.setText(cn.pelvira.app.R.id.tvPayPrice, "-${history.payMoney}")
            }
            // createTime is shown when it is non-empty; when it is null or empty, payTime is shown
            // instead.
            if (!TextUtils.isEmpty(history.createTime)) {
                holder.setText(cn.pelvira.app.R.id.tvPayDate, history.createTime)
            } else {
                holder.setText(cn.pelvira.app.R.id.tvPayDate, history.payTime)
            }
            // Each known status code sets its own label text. Only code 10 uses the red color; the
            // others use grey. Code 2 hides the label, and any code not listed also hides it
            // without changing its text.
            when (history.payStatus) {
                0 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "待支付")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                1 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "已预支付")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                2 -> {
                    holder.setVisible(R.id.tvPayError, View.GONE)
                    holder.setText(R.id.tvPayError, "已支付")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                3 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "已取消")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                9 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "过期失效")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                10 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "支付失败")

                    holder.setTextColor(R.id.tvPayError, R.color.color_red)
                }
                11, 12 -> {
                    holder.setVisible(R.id.tvPayError, View.VISIBLE)
                    holder.setText(R.id.tvPayError, "退款")
                    holder.setTextColor(R.id.tvPayError, R.color.color_grey_text)
                }
                else -> {
                    holder.setVisible(R.id.tvPayError, View.GONE)
                }
            }
            // payType 0 and any unlisted value both get the same title and icon.
            when (history.payType) {
                0 -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayTitle, "微信支付")
                    holder.setImageResource(R.id.ivIcon, R.mipmap.img_pay_weixin)
                }
                1 -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayTitle, "支付宝支付")
                    holder.setImageResource(R.id.ivIcon, R.mipmap.img_pay_ali_pay)
                }
                2 -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayTitle, "系统支付")
                    holder.setImageResource(R.id.ivIcon, R.mipmap.img_pay_off_line)
                }
                3 -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayTitle, "线下支付")
                    holder.setImageResource(R.id.ivIcon, R.mipmap.img_pay_system)
                }
                else -> {
                    holder.setText(cn.pelvira.app.R.id.tvPayTitle, "微信支付")
                    holder.setImageResource(R.id.ivIcon, R.mipmap.img_pay_weixin)
                }
            }
        }
    }

}
