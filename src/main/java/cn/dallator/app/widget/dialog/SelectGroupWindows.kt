/*
 * Shows a full-width bottom sheet that lists tag groups in a vertical RecyclerView, with a cancel
 * button, and reports picks through the base class's singleCallback. The adapter is built on the
 * first setTagGroups call and bound to the given list. After that, callers change that same list
 * and announce each change with notifyItemAll, addItemAdapter or delItemAdapter. Tapping the entry
 * with the special add label reports code 1 and leaves the sheet open. Any other entry reports
 * code 2 with its value and closes the sheet.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.TagGroupAdapter
import cn.dallator.app.interfaces.OnRvItemClickListener

import com.dalvovex.networkapi.api.model.TagGroup

class SelectGroupWindows(activity: Activity) : BasePopupWindows(activity) {

    private var recyclerView: RecyclerView? = null
    private var btnCancel: AppCompatButton? = null
    private var tagGroupAdapter: TagGroupAdapter? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_select_group, null)
        recyclerView = contentView.findViewById(cn.pelvira.app.R.id.recyclerView)
        btnCancel = contentView.findViewById(cn.pelvira.app.R.id.btnCancel)

        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        setBackgroundDrawable(ColorDrawable(0x0000000))
        update()
        setOnDismissListener {
            dismissPopupWindows()
        }
    }

    /**
     * Once the adapter exists, later calls are ignored, so a new list passed then is never shown.
     */
    fun setTagGroups(tagGroups: ArrayList<TagGroup>) {
        if (tagGroupAdapter == null) {
            this.tagGroupAdapter = TagGroupAdapter(tagGroups)
            recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            recyclerView?.adapter = tagGroupAdapter
            tagGroupAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<TagGroup> {
                override fun onItemClick(view: View, position: Int, data: TagGroup) {
                    // Matched by exact string equality on the entry's value.
                    if (data.value == "新增分组标签") {
                        if (singleCallback != null) {
                            singleCallback?.onSingleCallback(1, null)
                        }
                    } else {
                        if (singleCallback != null) {
                            singleCallback?.onSingleCallback(2, data.value)
                        }
                        dismissPopupWindows()
                    }
                }
            })
        }
    }

    fun notifyItemAll() {
        tagGroupAdapter?.notifyDataSetChanged()
    }

    /**
     * The position must match a change already made to the list the adapter holds, or the
     * RecyclerView's rows fall out of step with the data.
     */
    fun addItemAdapter(position: Int) {
        tagGroupAdapter?.notifyItemInserted(position)
    }

    fun delItemAdapter(position: Int) {
        tagGroupAdapter?.notifyItemRemoved(position)
    }

    private fun initListener() {
        btnCancel?.setOnClickListener {
            dismissPopupWindows()
        }
    }

    fun showPopupWindow(parent: View) {
        // Posted so that showAtLocation runs after the parent's current pass, placing the sheet
        // along the bottom edge.
        parent.post { showAtLocation(parent, Gravity.BOTTOM, 0, 0) }
    }

    fun dismissPopupWindows() {
        dismiss()
    }
}
