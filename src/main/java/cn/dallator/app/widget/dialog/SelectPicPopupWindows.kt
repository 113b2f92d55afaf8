/*
 * A full-width popup that slides up from the bottom with three buttons: album, camera and cancel.
 * Construction runs initView, which inflates the layout and finds the buttons, and then
 * initListener, which attaches click handlers to those buttons, so the order in init matters.
 * Album and camera report through singleCallback with 0 or 1 as the second argument and then
 * dismiss, while cancel only dismisses. showPopupWindow posts the display onto the parent's
 * message queue.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import cn.dallator.app.R

class SelectPicPopupWindows(activity: Activity): BasePopupWindows(activity) {

    var btnFromAlbum: AppCompatButton? = null
    var btnCamera: AppCompatButton? = null
    var btnCancel: AppCompatButton? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        val inflater: LayoutInflater =
            LayoutInflater.from(activity)
        contentView =
            inflater.inflate(R.layout.pop_win_select_pic, null)

        btnFromAlbum = contentView.findViewById(cn.pelvira.app.R.id.btnFromAlbum)
        btnCamera = contentView.findViewById(cn.pelvira.app.R.id.btnCamera)
        btnCancel = contentView.findViewById(cn.pelvira.app.R.id.btnCancel)
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // 实例化一个ColorDrawable颜色为透明
        val dw = ColorDrawable(0x00000000)
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw)
        update()
        setOnDismissListener { dismissPopupWindows() }
    }

    private fun initListener() {
        btnFromAlbum?.setOnClickListener {
            // The second argument tells the two choices apart: 0 here for the album, 1 below for
            // the camera.
            singleCallback?.onSingleCallback(0, 0)
            dismissPopupWindows()
        }
        btnCamera?.setOnClickListener {
            singleCallback?.onSingleCallback(0, 1)
            dismissPopupWindows()
        }
        btnCancel?.setOnClickListener { dismissPopupWindows() }
    }

    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Posting delays showAtLocation until the parent's queued work has run on the UI thread,
        // then pins the popup to the bottom with no offset.
        parent.post { showAtLocation(parent, Gravity.BOTTOM, 0, 0) }
    }

    fun dismissPopupWindows() {
        dismiss()
    }


}
