package cn.dallator.app.adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils

import com.dalvovex.networkapi.api.model.Template

import java.util.ArrayList

/**
 * Rows of SMS templates (item_template): title, content, and per screen a few extras switched on
 * by the setters below. singleCallback codes: 0 = the drag handle was touched (second value: the
 * row's ViewHolder, to start a drag); 2 = the row's action, delete in the user's own lists or
 * download in the reference lists (second value: the row's position). A tap on the row goes to
 * mRVItemClickListener.
 */
class TemplateAdapter(templates: ArrayList<Template>) : BaseAdapter<Template>(templates) {

    // Set as properties by some screens and through the set… functions by others, so both forms
    // exist (the accessors carry other JVM names to keep the two apart).

    /** Shows the drag handle that reorders the list (the user's passed templates). */
    @get:JvmName("showTouchValue")
    @set:JvmName("showTouchValue")
    var isShowTouch = false

    /** Shows the send/reply label on the left of the row. */
    @get:JvmName("showLeftSendTypeValue")
    @set:JvmName("showLeftSendTypeValue")
    var isShowLeftSendType = false

    /** Shows the send/reply tag beside the title. */
    private var isShowTypeIcon = false

    /** Shows why the review refused the template. */
    private var isShowAuditReason = false

    /** Reference lists: the row offers a download button instead of delete. */
    private var isDownLoad = false

    /** Picking a template: the row is only tapped, nothing is deleted. */
    private var isSelect = false

    fun setShowTouch(showTouch: Boolean) {
        isShowTouch = showTouch
    }

    fun setShowLeftSendType(showLeftSendType: Boolean) {
        isShowLeftSendType = showLeftSendType
    }

    fun setShowTypeIcon(showTypeIcon: Boolean) {
        isShowTypeIcon = showTypeIcon
    }

    fun setShowAuditReason(showAuditReason: Boolean) {
        isShowAuditReason = showAuditReason
    }

    fun setDownLoad(downLoad: Boolean) {
        isDownLoad = downLoad
    }

    fun setSelect(select: Boolean) {
        isSelect = select
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_template

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val template = datas?.get(position) ?: return

        holder.setText(R.id.tvTemplateTitle, template.name)
        holder.setText(R.id.tvContent, StringUtils.getTemplateText(template.content))

        // Template.type: 0 = a template to send, 1 = a reply template; anything else shows no
        // label.
        val typeName = when (template.type) {
            0 -> "发送"
            1 -> "回复"
            else -> null
        }
        holder.setVisible(R.id.tvLeftSendType, isShowLeftSendType && typeName != null)
        holder.setText(R.id.tvLeftSendType, typeName)
        holder.setVisible(R.id.tvTypeTag, isShowTypeIcon && typeName != null)
        holder.setText(R.id.tvTypeTag, typeName?.let { it + "模板" })

        val showReason = isShowAuditReason && template.auditReason.isNotEmpty()
        holder.setVisible(R.id.tvAuditReason, showReason)
        holder.setText(R.id.tvAuditReason, if (showReason) "未通过原因：" + template.auditReason else "")

        // The handle starts a drag as soon as it is touched.
        holder.setVisible(R.id.ivTouch, isShowTouch)
        holder.getView<View>(R.id.ivTouch).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                singleCallback?.onSingleCallback(0, holder)
            }
            false
        }

        holder.setVisible(R.id.tvDownload, isDownLoad)
        holder.setOnClickListener(R.id.tvDownload, View.OnClickListener {
            singleCallback?.onSingleCallback(2, currentPosition(holder, position))
        })

        // Delete sits in the swipe menu; without it the row doesn't swipe.
        holder.setVisible(R.id.tv_item_delete, !isDownLoad && !isSelect)
        holder.setOnClickListener(R.id.tv_item_delete, View.OnClickListener {
            singleCallback?.onSingleCallback(2, currentPosition(holder, position))
        })

        holder.setOnClickListener(R.id.llTemplateItem, View.OnClickListener {
            val current = currentPosition(holder, position)
            val data = datas?.getOrNull(current) ?: return@OnClickListener
            mRVItemClickListener?.onItemClick(it, current, data)
        })
    }

    /** The row's position now (rows move while dragging), else the one it was bound at. */
    private fun currentPosition(holder: CommonViewHolder, boundPosition: Int): Int {
        val now = holder.adapterPosition
        return if (now == RecyclerView.NO_POSITION) boundPosition else now
    }
}
