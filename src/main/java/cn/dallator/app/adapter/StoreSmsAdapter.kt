/*
 * Fills item_store_sms rows from StoreSms records with the title, template text, creation time and
 * number count, and hides vBLine on the last row. A tap on tvIndustry passes the StoreSms to
 * mRVItemClickListener. A tap on tv_item_delete sends code 1 and the position to singleCallback.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.StoreSms

import java.util.ArrayList

class StoreSmsAdapter(storeSmses: ArrayList<StoreSms>) : BaseAdapter<StoreSms>(storeSmses) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val storeSms = datas?.get(position)
        // With 3 items, position 2 gets GONE and the rest get VISIBLE. A null datas makes the
        // condition false, so the line stays VISIBLE.
        holder.setVisible(cn.pelvira.app.R.id.vBLine,
                if (datas != null && position == (datas?.size ?: 0) - 1) View.GONE else View.VISIBLE)
        if (storeSms != null) {
            holder.setOnClickListener(R.id.tvIndustry, View.OnClickListener {
                mRVItemClickListener?.onItemClick(it, position, storeSms)
            })
            holder.setText(cn.pelvira.app.R.id.tvTitle, storeSms.title)
            holder.setText(cn.pelvira.app.R.id.tvContent, StringUtils.getTemplateText(storeSms.templateContent))
            holder.setText(cn.pelvira.app.R.id.tvTime, storeSms.createTime)
            // The count text is built by joining fixed text around num, not from a string
            // resource.
            holder.setText(R.id.tvPhoneCount, "共" + storeSms.num.toString() + "个号码")

            holder.setOnClickListener(R.id.tv_item_delete, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    singleCallback?.onSingleCallback(1, position)
                }

            })
        }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_store_sms
}
