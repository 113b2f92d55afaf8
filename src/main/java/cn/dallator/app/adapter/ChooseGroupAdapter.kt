/*
 * Binds each GroupNameModel row of the group picker: a selected or unselected check icon from its
 * select flag, the name, and the count in full-width brackets. A tap hands the row's position and
 * model to the shared item listener.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.GroupNameModel

/**
 * Description: 选择分组适配器
 */
class ChooseGroupAdapter(arrayList: ArrayList<GroupNameModel>) : BaseAdapter<GroupNameModel>(arrayList) {
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val group = datas?.get(position)
        // The divider shows on every row except the last one.
        holder.setVisible(R.id.vBLine, datas == null || position != datas!!.size - 1)
        group?.let {
            holder.setImageResource(R.id.ivGroupSelect, if (group.select) R.mipmap.icon_dao_select_yes else R.mipmap.icon_dao_select_no)
            holder.setText(R.id.tvGroupName, group.groupName)
            holder.setText(R.id.tvGroupNum, "（${group.cnt}）")
            holder.itemView.setOnClickListener { v -> mRVItemClickListener?.onItemClick(v, position, group) }
        }

    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_group_name

}
