/*
 * Fills each item_tag_group row from a TagGroup, showing one label. A tap on the row goes to
 * mRVItemClickListener with the position and the TagGroup.
 */
package cn.dallator.app.adapter

import android.text.TextUtils

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.TagGroup

import java.util.ArrayList

class TagGroupAdapter(tagGroups: ArrayList<TagGroup>) : BaseAdapter<TagGroup>(tagGroups) {


    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val tagGroup = datas?.get(position)

        if (tagGroup != null) {
            holder.itemView.setOnClickListener {
                mRVItemClickListener?.onItemClick(it, position, tagGroup)
            }
            // value takes precedence, and name shows only when value is null or empty. For
            // example, with name set and value empty, the row shows name.
            if (TextUtils.isEmpty(tagGroup.value)) {
                holder.setText(cn.pelvira.app.R.id.tvGroup, tagGroup.name)
            } else {
                holder.setText(cn.pelvira.app.R.id.tvGroup, tagGroup.value)
            }

        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_tag_group
    }

}
