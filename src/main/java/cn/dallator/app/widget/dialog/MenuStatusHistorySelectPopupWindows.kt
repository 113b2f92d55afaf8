/*
 * Shows a full-width drop-down under an anchor view with seven check boxes that act as a
 * single-choice status filter, plus a done button, and reports everything through singleCallback
 * as integer codes. Code 0 is sent just before showing, 1 whenever the window closes, 2 for the
 * done button, 3 with the chosen index and 4 with the chosen box's label. The constructor must run
 * initView before initListener, because the listeners are attached to the view fields that
 * initView fills.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback

/**
 * Description:状态历史下拉筛选
 */
class MenuStatusHistorySelectPopupWindows : BasePopupWindows {

    /**
     * One listener shared by all seven check boxes; it stays null until initListener builds it.
     */
    private var onClick: View.OnClickListener? = null

    private var btnDone: Button? = null

    private var cbCheckAll: CheckBox? = null
    private var cbTJCG: CheckBox? = null
    private var cbDFS: CheckBox? = null
    private var cbZZRW: CheckBox? = null
    private var cbLJ: CheckBox? = null
    private var cbDSH: CheckBox? = null
    private var cbBH: CheckBox? = null


    constructor(activity: Activity) : super(activity) {
        initView()
        initListener()
    }

    private fun initView() {
        isShowBackground = true
        // The layout is inflated with no parent, so the popup's own width and height set below
        // decide its size.
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_menu_status_history, null)
        contentView.apply {
            btnDone = findViewById(cn.pelvira.app.R.id.btnDone)
            cbCheckAll = findViewById(R.id.cbCheckAll)
            cbTJCG = findViewById(R.id.cbTJCG)
            cbDFS = findViewById(R.id.cbDFS)
            cbZZRW = findViewById(R.id.cbZZRW)
            cbLJ = findViewById(R.id.cbLJ)
            cbDSH = findViewById(R.id.cbDSH)
            cbBH = findViewById(R.id.cbBH)
        }
        // The window takes no focus and outside touches are not set to close it, so it closes
        // through the buttons here or through dismissPopupWindows.
        isFocusable = false
        isOutsideTouchable = false
        // 设置宽/高
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        contentView.isFocusable = true                // 设置PopupWindow可获得焦点
        contentView.isFocusableInTouchMode = true     // 设置PopupWindow可触摸
        // 透明白色背景
        setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
        update()

        // Every dismissal, whatever triggers it, reports code 1 with no data.
        setOnDismissListener { singleCallback?.onSingleCallback(1, null) }
    }

    private fun initListener() {

        onClick = View.OnClickListener { view ->
            cbCheckAll?.isChecked = false
            cbTJCG?.isChecked = false
            cbDFS?.isChecked = false
            cbZZRW?.isChecked = false
            cbLJ?.isChecked = false
            cbDSH?.isChecked = false
            cbBH?.isChecked = false

            // Each box maps to a fixed index from 0 to 6 in declaration order. For example,
            // tapping cbDFS sends (3, 2), then (4, its label), and the dismiss that follows sends
            // (1, null).
            when (view.id) {
                R.id.cbCheckAll -> {
                    cbCheckAll?.isChecked = true
                    singleCallback?.onSingleCallback(3, 0)
                    singleCallback?.onSingleCallback(4, cbCheckAll?.text.toString())
                }
                R.id.cbTJCG -> {
                    cbTJCG?.isChecked = true
                    singleCallback?.onSingleCallback(3, 1)
                    singleCallback?.onSingleCallback(4, cbTJCG?.text.toString())
                }
                R.id.cbDFS -> {
                    cbDFS?.isChecked = true
                    singleCallback?.onSingleCallback(3, 2)
                    singleCallback?.onSingleCallback(4, cbDFS?.text.toString())
                }
                R.id.cbZZRW -> {
                    cbZZRW?.isChecked = true
                    singleCallback?.onSingleCallback(3, 3)
                    singleCallback?.onSingleCallback(4, cbZZRW?.text.toString())
                }
                R.id.cbLJ -> {
                    cbLJ?.isChecked = true
                    singleCallback?.onSingleCallback(3, 4)
                    singleCallback?.onSingleCallback(4, cbLJ?.text.toString())
                }
                R.id.cbDSH -> {
                    cbDSH?.isChecked = true
                    singleCallback?.onSingleCallback(3, 5)
                    singleCallback?.onSingleCallback(4, cbDSH?.text.toString())
                }
                R.id.cbBH -> {
                    cbBH?.isChecked = true
                    singleCallback?.onSingleCallback(3, 6)
                    singleCallback?.onSingleCallback(4, cbBH?.text.toString())
                }

            }

            // Any choice closes the popup straight away.
            dismissPopupWindows()
        }


        btnDone?.setOnClickListener {
            // Done sends code 2 with no index, and the dismiss that follows then sends code 1.
            singleCallback?.onSingleCallback(2, null)
            dismissPopupWindows()
        }


        cbCheckAll?.setOnClickListener(onClick)
        cbTJCG?.setOnClickListener(onClick)
        cbDFS?.setOnClickListener(onClick)
        cbZZRW?.setOnClickListener(onClick)
        cbLJ?.setOnClickListener(onClick)
        cbDSH?.setOnClickListener(onClick)
        cbBH?.setOnClickListener(onClick)

    }

    /**
     * 显示菜单
     *
     * @param parent
     */
    fun showPopupWindow(parent: View) {
        setShowPopup(true)
        // Posting defers both the code-0 callback and the drop-down until the parent's queued work
        // has run.
        parent.post {
            singleCallback?.onSingleCallback(0, null)
            showAsDropDown(parent)
        }
    }

    fun dismissPopupWindows() {
        // Callers get code 1 either way: dismiss triggers the listener set in initView, and when
        // the window is not showing the code is sent directly.
        if (isShowing) dismiss() else singleCallback?.onSingleCallback(1, null)
    }

}
