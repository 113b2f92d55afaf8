/*
 * Binds each FAQModel to a row that shows only its title, and makes the whole row clickable
 * through the shared item listener.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.FAQModel

/**
 * FAQAdapter
 * 常见问题适配器
 */

class FAQAdapter(mFAQModels: ArrayList<FAQModel>) : BaseAdapter<FAQModel>(mFAQModels) {

    override fun onBindViewHolder(holder: BaseAdapter.CommonViewHolder, position: Int) {
        val faqModel = datas?.get(position)
        // The last row hides its divider; every other row shows it.
        holder.setVisible(R.id.vBLine, if (datas != null && position == datas!!.size - 1) View.GONE else View.VISIBLE)
        faqModel?.let {
            holder.itemView.setOnClickListener { v -> mRVItemClickListener?.onItemClick(v, position, faqModel) }
            holder.setText(R.id.tvTitle, faqModel.title)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_faq_list
    }

}
