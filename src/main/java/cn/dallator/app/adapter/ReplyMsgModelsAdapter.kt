/*
 * Binds each Template into an item_reply_msg_models row with its name and processed content, and
 * forwards row taps to mRVItemClickListener.
 */
package cn.dallator.app.adapter

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.Template

import java.util.ArrayList

class ReplyMsgModelsAdapter(arrayList: ArrayList<Template>):BaseAdapter<Template>(arrayList){
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_reply_msg_models
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val template: Template? = datas?.get(position)
        template?.let {
            holder.setText(R.id.tvTemplateTitle,it.name)
            // The raw content is passed through StringUtils.getTemplateText before it is
            // displayed.
            holder.setText(cn.pelvira.app.R.id.tvContent,StringUtils.getTemplateText(it.content))
            // Inside this lambda, it is the clicked itemView, not the template; the template is
            // captured from the outer scope.
            holder.itemView.setOnClickListener {
                mRVItemClickListener?.onItemClick(it, position, template)
            }
        }
    }
}
