/*
 * Shows a drop-down popup that lets the user pick one status from a column of checkboxes and
 * reports each event to the base class's singleCallback as an integer key with an optional value.
 * The listener sees key 0 just before the popup appears, key 3 with a status code and then key 4
 * with that box's label when a status is picked, key 2 when the done button is pressed, and key 1
 * whenever the popup closes. Every pick and every done press ends in dismissPopupWindows, so keys
 * 3 and 4, or key 2, always arrive before key 1.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.PopupWindow

import cn.dallator.app.R

class MenuStatusSelectPopupWindows(activity: Activity) : BasePopupWindows(activity) {

    /**
     * Each status box is looked up in initView; the ?. calls later turn a view missing from the
     * layout into a silent no-op.
     */
    private var cbCheckAll: CheckBox? = null
    private var cbTJCG: CheckBox? = null
    private var cbDFS: CheckBox? = null
    private var cbZZRW: CheckBox? = null
    private var cbLJ: CheckBox? = null
    private var cbDSH: CheckBox? = null
    private var cbBH: CheckBox? = null
    private var cbQXFS: CheckBox? = null
    private var cbPTLJ: CheckBox? = null
    private var cbHMYW: CheckBox? = null
    private var cbFSZ: CheckBox? = null
    private var btnDone: Button? = null
    private var cbJSSB: CheckBox? = null
    private var cbCGJS: CheckBox? = null

    /**
     * One listener is shared by every status box, so the box that was clicked is told apart only
     * by its view id.
     */
    private var onClick: OnClickListener? = null

    /**
     * initView must run before initListener; otherwise every field is still null and no listener
     * would be attached.
     */
    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_menu_status, null)
        btnDone = contentView.findViewById(cn.pelvira.app.R.id.btnDone)
        cbCheckAll = contentView.findViewById(R.id.cbCheckAll)
        cbTJCG = contentView.findViewById(R.id.cbTJCG)
        cbDFS = contentView.findViewById(R.id.cbDFS)
        cbZZRW = contentView.findViewById(R.id.cbZZRW)
        cbLJ = contentView.findViewById(R.id.cbLJ)
        cbDSH = contentView.findViewById(R.id.cbDSH)
        cbBH = contentView.findViewById(R.id.cbBH)
        cbQXFS = contentView.findViewById(R.id.cbQXFS)
        cbPTLJ = contentView.findViewById(R.id.cbPTLJ)
        cbHMYW = contentView.findViewById(R.id.cbHMYW)
        cbFSZ = contentView.findViewById(R.id.cbFSZ)
        cbJSSB = contentView.findViewById(R.id.cbJSSB)
        cbCGJS = contentView.findViewById(R.id.cbCGJS)
        // With both flags off, the popup does not take window focus and taps outside it do not
        // close it, so it closes only through dismissPopupWindows.
        isFocusable = false
        isOutsideTouchable = false
        // Full width and only as tall as its content, hanging below the anchor view.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // The alpha byte is 00, so the popup window's own background is fully transparent and only
        // the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0x00ffffff))
        update()
        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Reports dismissal by any route, so listeners get key 1 every time.
                singleCallback?.onSingleCallback(1, null)
            }

        })
    }

    private fun initListener() {
        onClick = OnClickListener {
            // A CheckBox toggles itself before this listener runs, so every box is cleared and
            // then the clicked one is set to checked. This keeps exactly one box checked, even
            // when the user taps the box that was already checked.
            cbCheckAll?.isChecked = false
            cbTJCG?.isChecked = false
            cbDFS?.isChecked = false
            cbZZRW?.isChecked = false
            cbLJ?.isChecked = false
            cbDSH?.isChecked = false
            cbBH?.isChecked = false
            cbQXFS?.isChecked = false
            cbPTLJ?.isChecked = false
            cbHMYW?.isChecked = false
            cbFSZ?.isChecked = false
            cbJSSB?.isChecked = false
            cbCGJS?.isChecked = false
            // Report the chosen status code (key 3) and its label text (key 4)
            when (it.id) {
                // The check-all box reports code -1, and the other boxes report 0 to 11 in the
                // order listed. For example, tapping cbDSH sends (3, 4), then (4, its label), and
                // then (1, null) when the popup closes.
                R.id.cbCheckAll -> {
                    cbCheckAll?.isChecked = true
                    singleCallback?.onSingleCallback(3, -1)
                    singleCallback?.onSingleCallback(4, "${cbCheckAll?.text}")
                }
                R.id.cbTJCG -> {
                    cbTJCG?.isChecked = true
                    singleCallback?.onSingleCallback(3, 0)
                    singleCallback?.onSingleCallback(4, "${cbTJCG?.text}")
                }
                R.id.cbDFS -> {
                    cbDFS?.isChecked = true
                    singleCallback?.onSingleCallback(3, 1)
                    singleCallback?.onSingleCallback(4, "${cbDFS?.text}")
                }
                R.id.cbZZRW -> {
                    cbZZRW?.isChecked = true
                    singleCallback?.onSingleCallback(3, 2)
                    singleCallback?.onSingleCallback(4, "${cbZZRW?.text}")
                }
                R.id.cbLJ -> {
                    cbLJ?.isChecked = true
                    singleCallback?.onSingleCallback(3, 3)
                    singleCallback?.onSingleCallback(4, "${cbLJ?.text}")
                }
                R.id.cbDSH -> {
                    cbDSH?.isChecked = true
                    singleCallback?.onSingleCallback(3, 4)
                    singleCallback?.onSingleCallback(4, "${cbDSH?.text}")
                }
                R.id.cbBH -> {
                    cbBH?.isChecked = true
                    singleCallback?.onSingleCallback(3, 5)
                    singleCallback?.onSingleCallback(4, "${cbBH?.text}")
                }
                R.id.cbQXFS -> {
                    cbQXFS?.isChecked = true
                    singleCallback?.onSingleCallback(3, 6)
                    singleCallback?.onSingleCallback(4, "${cbQXFS?.text}")
                }
                R.id.cbPTLJ -> {
                    cbPTLJ?.isChecked = true
                    singleCallback?.onSingleCallback(3, 7)
                    singleCallback?.onSingleCallback(4, "${cbPTLJ?.text}")
                }
                R.id.cbHMYW -> {
                    cbHMYW?.isChecked = true
                    singleCallback?.onSingleCallback(3, 8)
                    singleCallback?.onSingleCallback(4, "${cbHMYW?.text}")
                }
                R.id.cbFSZ -> {
                    cbFSZ?.isChecked = true
                    singleCallback?.onSingleCallback(3, 9)
                    singleCallback?.onSingleCallback(4, "${cbFSZ?.text}")
                }
                R.id.cbJSSB -> {
                    cbJSSB?.isChecked = true
                    singleCallback?.onSingleCallback(3, 10)
                    singleCallback?.onSingleCallback(4, "${cbJSSB?.text}")
                }
                R.id.cbCGJS -> {
                    cbCGJS?.isChecked = true
                    singleCallback?.onSingleCallback(3, 11)
                    singleCallback?.onSingleCallback(4, "${cbCGJS?.text}")
                }
            }
            // Runs for any tapped box, including an id matched by no branch, in which case no key
            // 3 or 4 is sent.
            dismissPopupWindows()
        }
        btnDone?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // Key 2 is sent first, and dismissing then adds key 1, so the listener sees 2
                // followed by 1.
                singleCallback?.onSingleCallback(2, null)
                dismissPopupWindows()
            }

        })
        cbCheckAll?.setOnClickListener(onClick)
        cbTJCG?.setOnClickListener(onClick)
        cbDFS?.setOnClickListener(onClick)
        cbZZRW?.setOnClickListener(onClick)
        cbLJ?.setOnClickListener(onClick)
        cbDSH?.setOnClickListener(onClick)
        cbBH?.setOnClickListener(onClick)
        cbQXFS?.setOnClickListener(onClick)
        cbPTLJ?.setOnClickListener(onClick)
        cbHMYW?.setOnClickListener(onClick)
        cbHMYW?.setOnClickListener(onClick)
        cbFSZ?.setOnClickListener(onClick)
        cbJSSB?.setOnClickListener(onClick)
        cbCGJS?.setOnClickListener(onClick)
    }

    /**
     * Shows the popup anchored below parent. The post defers the work to a later pass of the UI
     * thread's message queue, so key 0 and showAsDropDown run after the current call returns,
     * typically once the anchor has been laid out.
     */
    fun showPopupWindow(parent: View) {
        setShowPopup(true)
        parent.post(object : Runnable {
            override fun run() {
                singleCallback?.onSingleCallback(0, null)
                showAsDropDown(parent)
            }
        })
    }

    /**
     * Either branch delivers key 1 exactly once. When the popup is showing, dismiss triggers the
     * OnDismissListener set in initView; otherwise key 1 is sent directly, so callers get the same
     * close signal either way.
     */
    fun dismissPopupWindows() {
        if (isShowing) dismiss() else singleCallback?.onSingleCallback(1, null)
    }
}
