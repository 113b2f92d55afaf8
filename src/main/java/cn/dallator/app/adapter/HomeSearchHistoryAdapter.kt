/*
 * Shows each saved search string as a row; tapping a row passes its position and the string itself
 * to the shared item listener.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R

/**
 * Description: 搜索历史记录
 */
class HomeSearchHistoryAdapter(histories: ArrayList<String>) : BaseAdapter<String>(histories) {

    override fun onBindViewHolder(holder: BaseAdapter.CommonViewHolder, position: Int) {
        val history = datas?.get(position)
        history?.let {
            holder.setText(R.id.tvHomeHistory, history)
            holder.itemView.setOnClickListener { v -> mRVItemClickListener?.onItemClick(v, position, history) }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home_history
    }

}
