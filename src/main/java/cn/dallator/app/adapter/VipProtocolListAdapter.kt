package cn.dallator.app.adapter

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.VipProtocolModel

import java.util.ArrayList

/**
 * The sections of the VIP agreement: each row shows a section title and its text.
 */
class VipProtocolListAdapter(arrayList: ArrayList<VipProtocolModel>) : BaseAdapter<VipProtocolModel>(arrayList) {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val item = datas?.get(position) ?: return
        holder.setText(R.id.tvProtocolTitle, item.title)
        // A section without text shows an empty body.
        holder.setText(R.id.tvProtocolContent, item.content ?: "")
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_vip_protocol
    }
}
