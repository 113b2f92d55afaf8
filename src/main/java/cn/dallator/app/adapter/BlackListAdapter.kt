/*
 * Binds blacklist entries, each with an icon picked from the phone number, the formatted number, a
 * memo and a creation time. Edit and delete taps go to a DelBlackListCallBack registered through
 * setDelBlackListCallBack, together with the row's position.
 */
package cn.dallator.app.adapter

import android.view.View

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.UserHeadIconUtils

import com.dalvovex.networkapi.api.model.BlackListModel

class BlackListAdapter(blackList: ArrayList<BlackListModel>) :
    BaseAdapter<BlackListModel>(blackList) {

    /**
     * Optional callback; the lateinit checks in the click handlers make taps do nothing until one
     * is set.
     */
    private lateinit var mDelCallBack: DelBlackListCallBack

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_black_list
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val blackList = datas?.get(position)
        // The divider is hidden on the last row only.
        holder.setVisible(
            cn.pelvira.app.R.id.vBLine,
            if (datas != null && position == datas!!.size - 1) View.GONE else View.VISIBLE
        )
        blackList?.let { black ->
            holder.setText(cn.pelvira.app.R.id.tvDate, black.createTime)
            // The icon key is built from the two characters before the last digit, so mobile
            // 13800001234 gives icon_23; mobile needs at least three characters.
            holder.setImageResource(
                R.id.ivBlackUserIcon,
                UserHeadIconUtils.getUserIcon("icon_${black.mobile.substring(black.mobile.length - 3, black.mobile.length - 1)}")
            )
            holder.setText(R.id.tvBLPhone, StringUtils.decorPhone(black.mobile))
            holder.setText(R.id.tvBLDesc, black.memo)
            holder.setOnClickListener(
                R.id.sdvMsgItem
            ) {
                if (::mDelCallBack.isInitialized) mDelCallBack.editBlackList(position)
            }
            holder.setOnClickListener(
                R.id.tv_item_delete,
                View.OnClickListener {
                    if (::mDelCallBack.isInitialized) mDelCallBack.delBlackList(position)
                })
        }
    }

    fun setDelBlackListCallBack(callback: DelBlackListCallBack) {
        this.mDelCallBack = callback
    }

    /**
     * Both methods receive the position the row had when it was bound.
     */
    interface DelBlackListCallBack {
        fun delBlackList(position: Int)
        fun editBlackList(position: Int)
    }
}
