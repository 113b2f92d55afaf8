/*
 * Collects a feedback description and a contact detail, with an optional picture, and checks them
 * before submitting. Tapping the add-image control first checks camera and storage permissions. If
 * any is missing it starts PermissionsActivity with request code 4, and onActivityResult later
 * either opens the picker or shows a failure toast. If all are granted it goes straight to the
 * picker, whose callback stores the chosen path and shows a preview. Tapping the submit button
 * checks the fields one by one, focusing the first one that fails, and only then passes the
 * trimmed values to saveFeedBack.
 */
package cn.dallator.app.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.PermissionsActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.common.GlideApp
import cn.dallator.app.interfaces.FilePathCallBack
import cn.dallator.app.utils.PictureSelectorUtils
import cn.dallator.app.utils.StringUtils

class MineFeedBackFragment : BaseFragment() {
    private var feedBackType = 0

    /**
     * The same array is both checked locally and passed to PermissionsActivity, so that screen
     * asks for exactly these three permissions.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Overwritten on each pick; tapping ivFeedBackRemove only hides the preview and leaves this
     * value unchanged.
     */
    private var feedBackImagePath: String = ""
    override fun getLayoutId() = R.layout.fragment_feed_back

    override fun initView() {
    }

    override fun initListener() {
        // The null check skips finish() when the fragment is no longer attached to an activity.
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener { v: View? ->
            if (activity != null) {
                activity!!.finish()
            }
        }
        // 查看我的反馈
        requireView().findViewById<View>(R.id.tvMyFeedback).setOnClickListener { v: View? ->
            myFeedBackList()
        }
        // 意见反馈
        requireView().findViewById<View>(R.id.btnFeedBack).setOnClickListener { v: View? -> checkFeedBack() }
        // 添加图片
        requireView().findViewById<View>(R.id.tvAddFeedBackImg).setOnClickListener { v: View? ->
            checkPermissions()
        }
        // 删除添加图片
        requireView().findViewById<View>(R.id.ivFeedBackRemove).setOnClickListener { view: View? ->
            requireView().findViewById<View>(R.id.rlFeedBackImg).visibility = View.GONE
        }
        // 统计意见反馈长度
        requireView().findViewById<EditText>(R.id.etFeedBack).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Counts the raw text, including spaces that checkFeedBack later trims; for
                // example 12 typed characters show "12/500".
                requireView().findViewById<TextView>(R.id.tvFBNumStat).text = s.toString().length.toString() + "/500"
            }
        })
    }


    /**
     * Reached only after the permission check passes, either directly or through onActivityResult.
     */
    private fun addFeedBackImage() {
        PictureSelectorUtils.openGalleryPhotoWithCamera(this, object : FilePathCallBack {
            override fun result(filePath: String) {
                feedBackImagePath = filePath
                // Stops the callback with an exception if the fragment was detached while the
                // picker was open, instead of loading into a missing activity.
                if (activity == null) throw NullPointerException()
                GlideApp.with(activity!!).load(filePath).into(requireView().findViewById<ImageView>(R.id.ivFeedBack))
                requireView().findViewById<View>(R.id.rlFeedBackImg).visibility = View.VISIBLE
            }
        })
    }

    /**
     * The target activity receives a nested bundle under KEY_MINE_BUNDLE whose KEY_FRAGMENT_TAG
     * holds the R.string.my_feedback resource id; nothing opens if the fragment has no context.
     */
    private fun myFeedBackList() {
        val ctx = context ?: return
        run {
            val intent = Intent(ctx, MineContainerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("KEY_FRAGMENT_TAG", R.string.my_feedback)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

    /**
     * Runs three checks in order: description not blank after trimming, contact not blank, contact
     * shaped like a phone number or an email. The first failure shows a toast, focuses that field
     * and stops.
     */
    private fun checkFeedBack() {
        val feedBackContent = requireView().findViewById<EditText>(R.id.etFeedBack).text.toString().trim()
        if (TextUtils.isEmpty(feedBackContent)) {
            Toast.makeText(activity, "反馈描述不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById(R.id.etFeedBack))
            return
        }
        val contactPath = requireView().findViewById<EditText>(R.id.etFeedBackMobile).text.toString().trim()
        if (TextUtils.isEmpty(contactPath)) {
            Toast.makeText(activity, "联系方式不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById(R.id.etFeedBackMobile))
            return
        }
        // Rejects only when the contact matches neither format; `and` evaluates both checks. An
        // email address fails the phone check but passes the email check, so it is accepted.
        if (!StringUtils.isPhoneNumberValid(contactPath) and !StringUtils.isEmailValid(contactPath)) {
            Toast.makeText(activity, "检查您的联系方式", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById(R.id.etFeedBackMobile))
            return
        }
        saveFeedBack(feedBackContent, contactPath)
    }

    private fun uploadPic() {}
    private fun saveFeedBack(feedBackContent: String?, contactPath: String?) {
        if (activity != null) {
        }
    }

    /**
     * Sets the view focusable in touch mode before asking for focus, so the request can take
     * effect on a touch screen.
     */
    private fun inputEtFocus(et: EditText) {
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
    }

    /**
     * Handles the return from PermissionsActivity, started with request code 4: result 2 opens the
     * picker, result 3 shows a toast, and any other code does nothing here before falling through
     * to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            4 -> when (resultCode) {
                2 -> addFeedBackImage()
                3 -> Toast.makeText(
                    activity, "权限申请失败!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 检查权限
     */
    private fun checkPermissions() {
        // On API 23 and later permissions are granted at run time and must be checked. Earlier
        // versions grant them at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            var needPermission = false
            // Stops at the first permission not yet granted; a single missing permission is enough
            // to send the whole array to PermissionsActivity.
            for (permission in PERMISSIONS) {
                if (activity == null) throw NullPointerException()
                if (ContextCompat.checkSelfPermission(
                        activity!!.baseContext,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needPermission = true
                    break
                }
            }
            if (needPermission) {
                val permissionsIntent = Intent(activity, PermissionsActivity::class.java)
                permissionsIntent.putExtra("key_permission_array", PERMISSIONS)
                permissionsIntent.putExtra("orientation_landscape", true)
                startActivityForResult(permissionsIntent, 4)
                return
            } else {
                addFeedBackImage()
            }
        } else {
            addFeedBackImage()
        }
    }
}
