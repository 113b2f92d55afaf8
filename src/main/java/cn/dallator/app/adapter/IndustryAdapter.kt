/*
 * Binds industry tag groups to checkbox rows, where each bind copies the group's isCheck into the
 * row's checkbox. When the user checks a box, its group's isCheck is set and clearCheck unchecks
 * every other group, so only one group is left checked. Losing focus unchecks the row again and
 * keeps its stored flag in step with the visible box.
 */
package cn.dallator.app.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import cn.dallator.app.R

import com.dalvovex.networkapi.api.model.TagGroup

import java.util.ArrayList

class IndustryAdapter(tagGroups: ArrayList<TagGroup>) : BaseAdapter<TagGroup>(tagGroups) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_industry
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val tagGroup=datas?.get(position)
        if (tagGroup!=null){
            // The listener is cleared first because a recycled row still holds the listener of its
            // previous group. Setting isChecked with that listener attached would write into the
            // wrong group and could uncheck others.
            holder.getView<CheckBox>(R.id.cbCheck).setOnCheckedChangeListener(null)
            holder.getView<CheckBox>(R.id.cbCheck).isChecked=tagGroup.isCheck
            holder.getView<CheckBox>(R.id.cbCheck).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    tagGroup.isCheck=isChecked
                    if (isChecked){
                        clearCheck(position)
                    }

                }
            })
            holder.getView<CheckBox>(R.id.cbCheck).onFocusChangeListener= object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus){
                        tagGroup.isCheck=false
                        holder.getView<CheckBox>(R.id.cbCheck).isChecked=false
                    }
                }

            }
            holder.setText(R.id.cbCheck,tagGroup.value)
        }
    }

    /**
     * Unchecks every group except position and calls notifyItemChanged only for groups it actually
     * changed. For example, with group 1 checked, checking group 3 sets group 1 to false and
     * refreshes row 1 alone.
     */
    private fun clearCheck(position: Int) {
        val list=datas
        if (list!=null){
            for (i in 0 until list.size){
                if (i!=position){
                    if (list[i].isCheck){
                        list[i].isCheck=false
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }
}
