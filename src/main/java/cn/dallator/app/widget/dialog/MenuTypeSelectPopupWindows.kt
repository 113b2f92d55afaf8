/*
 * Shows five mutually exclusive type checkboxes in a full-width drop-down below an anchor view and
 * reports the selection through the inherited singleCallback. Clicking a checkbox checks only that
 * box, sends its numeric code and its label, then closes the window. The done button instead works
 * out the code from whichever box is checked. The dismiss listener set during setup and
 * dismissPopupWindows together make sure code 1 follows every call to dismissPopupWindows, whether
 * or not the window is showing.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils

/**
 * Single-choice type filter shown as a drop-down. Callback codes: 0 before showing, 1 on
 * dismissing, 3 with the type code, 4 with the chosen label.
 */
class MenuTypeSelectPopupWindows(activity: Activity) : BasePopupWindows(activity) {

    var btnDone: Button? = null

    var cbCheckAll: CheckBox? = null
    var cbCheckPass: CheckBox? = null // 审批通过
    var cbTurnDown: CheckBox? = null // 未通过
    var cbCheckContact: CheckBox? = null

    var cbPendingReview: CheckBox? = null

    /**
     * initView must run before initListener, because the listeners are attached to the views that
     * initView looks up.
     */
    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_menu_type, null)

        btnDone = contentView.findViewById(cn.pelvira.app.R.id.btnDone)

        cbCheckAll = contentView.findViewById(R.id.cbCheckAll)
        cbCheckPass = contentView.findViewById(R.id.cbCheckPass)
        cbTurnDown = contentView.findViewById(R.id.cbTurnDown)
        cbCheckContact = contentView.findViewById(R.id.cbCheckContact)
        cbPendingReview = contentView.findViewById(R.id.cbPendingReview)

        // With both flags off, touches outside the window do not close it, so it closes only
        // through the handlers below or an external dismiss.
        isFocusable = false
        isOutsideTouchable = false

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true

        setBackgroundDrawable(ColorDrawable(0xffffff))

        update()

        // Sends code 1 for every dismissal, including ones not started by dismissPopupWindows.
        setOnDismissListener { singleCallback?.onSingleCallback(1, null) }
    }

    private fun initListener() {
        btnDone?.setOnClickListener {
            // The non-null assertions require all five boxes to exist in the inflated layout.
            if (!cbCheckAll!!.isChecked && !cbCheckPass!!.isChecked && !cbTurnDown!!.isChecked
                && !cbPendingReview!!.isChecked && !cbCheckContact!!.isChecked
            ) {
                // With nothing checked, the selection falls back to the "all" box, so checkItemNew
                // yields -1 on the next line.
                ToastUtils.showCustomToast("必须选择一个类型")
                cbCheckAll?.isChecked = true
            }
            // Only code 3 is sent here, with no label.
            singleCallback?.onSingleCallback(3, checkItemNew)
            dismissPopupWindows()
        }

        // The click has already toggled the box before this runs, so setting it back to checked
        // stops a second tap on the selected box from leaving nothing selected.
        cbCheckAll?.setOnClickListener {
            cbCheckAll?.isChecked = true
            cbCheckPass?.isChecked = false
            cbTurnDown?.isChecked = false
            cbPendingReview?.isChecked = false
            cbCheckContact?.isChecked = false

            singleCallback?.onSingleCallback(3, -1)
            singleCallback?.onSingleCallback(4, cbCheckAll?.text.toString())

            dismissPopupWindows()
        }

        cbCheckPass?.setOnClickListener {
            cbCheckPass?.isChecked = true
            cbCheckAll?.isChecked = false
            cbTurnDown?.isChecked = false
            cbPendingReview?.isChecked = false
            cbCheckContact?.isChecked = false

            singleCallback?.onSingleCallback(3, 1)
            singleCallback?.onSingleCallback(4, cbCheckPass?.text.toString())

            dismissPopupWindows()
        }

        cbTurnDown?.setOnClickListener {
            cbTurnDown?.isChecked = true
            cbCheckPass?.isChecked = false
            cbCheckAll?.isChecked = false
            cbPendingReview?.isChecked = false
            cbCheckContact?.isChecked = false

            singleCallback?.onSingleCallback(3, 2)
            singleCallback?.onSingleCallback(4, cbTurnDown?.text.toString())

            dismissPopupWindows()
        }

        cbPendingReview?.setOnClickListener {
            cbPendingReview?.isChecked = true
            cbCheckPass?.isChecked = false
            cbTurnDown?.isChecked = false
            cbCheckAll?.isChecked = false
            cbCheckContact?.isChecked = false

            singleCallback?.onSingleCallback(3, 0)
            singleCallback?.onSingleCallback(4, cbPendingReview?.text.toString())

            dismissPopupWindows()
        }

        cbCheckContact?.setOnClickListener {
            cbCheckContact?.isChecked = true
            cbCheckPass?.isChecked = false
            cbTurnDown?.isChecked = false
            cbCheckAll?.isChecked = false
            cbPendingReview?.isChecked = false

            singleCallback?.onSingleCallback(3, 3)
            singleCallback?.onSingleCallback(4, cbCheckContact?.text.toString())

            dismissPopupWindows()
        }
    }

    // -1 means all types
    private val checkItemNew get() = if (cbCheckPass!!.isChecked) 1 else if (cbTurnDown!!.isChecked) 2 else if (cbPendingReview!!.isChecked) 0 else if (cbCheckContact!!.isChecked) 3 else -1

    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Posting waits for the anchor's message queue, so the window is shown after any pending
        // layout, and code 0 reaches the listener just before it appears.
        parent.post {
            singleCallback?.onSingleCallback(0, null)
            showAsDropDown(parent)
        }
    }

    fun dismissPopupWindows() {
        // When the window is not showing, code 1 is sent directly, so callers get a close signal
        // in both cases.
        if (isShowing) dismiss() else singleCallback?.onSingleCallback(1, null)
    }

}
