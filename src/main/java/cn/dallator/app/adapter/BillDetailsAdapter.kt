/*
 * Binds monthly bill rows that can be expanded, each showing its date, a colored total-cost line
 * and, when expanded, separate costs for three channels. The header label depends on whether the
 * bill's month is the current month. Tapping a row flips isShowBody on the model and rebinds that
 * row, so the expanded state is kept on the data and survives view recycling.
 */
package cn.dallator.app.adapter

import android.os.Build
import android.text.Html
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.BillDetailModel

class BillDetailsAdapter(feedBacks: ArrayList<BillDetailModel>) :
    BaseAdapter<BillDetailModel>(feedBacks) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_mine_bill_detials
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Every row uses the single layout from getLayoutId, so position maps directly into datas.
        val billDetailModel = datas?.get(position)
        billDetailModel?.let { billDetail ->
            holder.setText(R.id.tvBillDetailDate, billDetail.billDate)
            // The year and month characters are stripped so that a billDate of the form yyyy年MM月
            // becomes yyyy-MM before StringUtils.isCurrMonth checks it; the current month gets the
            // day label and any other month gets the month label.
            val castNoteTypeResId = if (StringUtils.isCurrMonth(
                    billDetail.billDate.replace(
                        "年",
                        "-"
                    ).replace("月", "")
                )
            )
                R.string.cast_note_type_day
            else R.string.cast_note_type_month
            // mContext is non-null here because onCreateViewHolder sets it before any bind.
            val castNote = mContext!!.resources.getString(castNoteTypeResId)
            val castHtmlText =
                "<font color='#979a9f'>$castNote</font> <font color='#fd6b01'>${billDetail.totalCost}元</font>"
            // The single-argument Html.fromHtml is used only below Android N, where the flag form
            // is not available.
            val castString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(castHtmlText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(castHtmlText)
            }
            holder.setText(R.id.tvConsumptionTips, castString)

            mContext?.apply {
                val showBody = billDetail.isShowBody
                when {
                    // Both visibility and the arrow icon come from isShowBody, so a recycled
                    // holder always shows the state stored on its own model.
                    showBody -> {
                        holder.setVisible(R.id.rlBillDetailBody, View.VISIBLE)
                        holder.setImageResource(R.id.ivShowDetails, R.drawable.ic_up_arrow)
                    }
                    !showBody -> {
                        holder.setVisible(R.id.rlBillDetailBody, View.GONE)
                        holder.setImageResource(R.id.ivShowDetails, R.drawable.ic_down_arrow)
                    }
                }
                // The format string takes the channel label followed by that channel's cost.
                val noteTmp = getString(R.string.cost_type_and_detail)
                holder.setText(
                    R.id.tvSmsCost,
                    String.format(noteTmp,  "短信", billDetail.smsCost)
                )
                holder.setText(
                    R.id.tvCloudCost,
                    String.format(noteTmp, "云呼", billDetail.voiceCost)
                )
                holder.setText(
                    R.id.tvFlashCost,
                    String.format(noteTmp, "闪信", billDetail.flashCost)
                )
            }
            // notifyItemChanged rebinds only this row, which reads the flipped flag and updates
            // the body and arrow.
            holder.setOnClickListener(R.id.rvBillDetail) {
                billDetail.isShowBody = !billDetail.isShowBody
                notifyItemChanged(position)
            }
        }
    }
}
