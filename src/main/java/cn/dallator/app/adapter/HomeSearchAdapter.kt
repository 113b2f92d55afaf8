/*
 * Binds SMS search results to rows that show the receiving number and the message content; tapping
 * a row passes its position and SearchResult to the shared item listener.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.SearchResult

/**
 * Description: 短信搜索结果适配器
 */
class HomeSearchAdapter(searchResults: ArrayList<SearchResult>) : BaseAdapter<SearchResult>(searchResults) {
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val sendDetail = datas?.get(position)
        sendDetail?.let {
            holder.setText(R.id.tvPhoneNum, sendDetail.receiveNum)
            holder.setText(R.id.tvDesc, sendDetail.content)
            holder.itemView.setOnClickListener { v -> mRVItemClickListener?.onItemClick(v, position, sendDetail) }
        }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_home_search

}
