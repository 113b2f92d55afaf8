/*
 * Fills itemview_sort rows from SortBean entries grouped by letter. A tv_key header shows only on
 * the first row of each run of equal letters, and vBLine is hidden on the last row. A tap on a row
 * sends code 0 and the position to singleCallback. Each brand icon loads through ImageLoadUtils.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R
import cn.dallator.app.utils.ImageLoadUtils

import com.dalvovex.networkapi.api.model.SortBean

import java.util.ArrayList

/**
 * 排序适配器
 */

class SortAdapter(arrayList: ArrayList<SortBean>) : BaseAdapter<SortBean>(arrayList) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // This takes a Boolean that is false only on the last position. With 5 items, position 4
        // hides vBLine.
        holder.setVisible(cn.pelvira.app.R.id.vBLine, datas == null || position != (datas?.size ?: 0) - 1)
        // The holder is marked as not recyclable, so RecyclerView does not reuse it for other
        // positions.
        holder.setIsRecyclable(false)
        val item = datas?.get(position)
        if (item != null) {
            // The header depends on the previous entry. For letters A, A, B the key shows at
            // positions 0 and 2 only, so the grouping holds only when datas is ordered by letter.
            if (position == 0) {
                holder.setVisible(R.id.tv_key, View.VISIBLE)
            } else {
                //根据前一个的首字母是否相等来判断是否显示首字母
                if (item.letter == datas?.get(position - 1)?.letter) {
                    holder.setVisible(R.id.tv_key, View.GONE)
                } else {
                    holder.setVisible(R.id.tv_key, View.VISIBLE)
                }
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    singleCallback?.onSingleCallback(0, position)
                }

            })
            holder.setText(R.id.tv_key, item.letter)
            holder.setText(R.id.tvName, item.brandName)
            // mContext!! throws when the adapter has no context.
            ImageLoadUtils.loadNetImage(mContext!!, item.icon, holder.getView(R.id.ivLogo))
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.itemview_sort
    }

}
