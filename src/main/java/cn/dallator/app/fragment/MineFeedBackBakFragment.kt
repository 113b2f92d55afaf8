/*
 * Feedback form screen with four type tabs, a description box with a live character counter, a
 * contact field, and an add-image entry guarded by a runtime permission check. Tapping a tab calls
 * setFeedBackTypeStatus, which records the choice in feedBackType and restyles all four tabs so
 * only one looks selected. The submit button runs checkFeedBack, which validates the description,
 * then contact presence, then contact format, stopping at the first failure with a toast and focus
 * on the field at fault. Adding an image either proceeds directly or goes through
 * PermissionsActivity, whose result comes back through onActivityResult.
 */
package cn.dallator.app.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.PermissionsActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.StringUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MineFeedBackBakFragment : BaseFragment() {
    /**
     * Index of the selected tab: 0 exception, 1 feature, 2 bug, 3 other, matching the click
     * handlers in initListener.
     */
    private var feedBackType: Int = 0
    /**
     * Checked together in checkPermissions and passed as one array to PermissionsActivity.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private var feedBackImagePath: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_feed_back_bak

    override fun initView() {
        // Runs before any tap so tab 0 starts out selected and feedBackType matches what is shown.
        setFeedBackTypeStatus(0)
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tvMyFeedback).setOnClickListener {
            myFeedBackList()
        }

        requireView().findViewById<Button>(R.id.btnFeedBack).setOnClickListener {
            checkFeedBack()
        }

        requireView().findViewById<TextView>(R.id.tvFeedBackException).setOnClickListener {
            setFeedBackTypeStatus(0)
        }

        requireView().findViewById<TextView>(R.id.tvFeedBackFeature).setOnClickListener {
            setFeedBackTypeStatus(1)
        }

        requireView().findViewById<TextView>(R.id.tvFeedBackBug).setOnClickListener {
            setFeedBackTypeStatus(2)
        }

        requireView().findViewById<TextView>(R.id.tvFeedBackOther).setOnClickListener {
            setFeedBackTypeStatus(3)
        }

        requireView().findViewById<TextView>(R.id.tvAddFeedBackImg).setOnClickListener {
            checkPermissions()
        }
        requireView().findViewById<EditText>(R.id.etFeedBack)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // Recomputes the counter from the full text after each edit; for example, 42
                // characters shows 42/500.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<TextView>(R.id.tvFBNumStat).text =
                            "${s.toString().length}/500"
                }

            })
    }

    /**
     * 添加图片
     */
    private fun addFeedBackImage() {
        Toast.makeText(requireActivity(), "添加图片", Toast.LENGTH_SHORT).show()
    }

    /**
     * 我的反馈列表
     */
    private fun myFeedBackList() {
        GlobalScope.launch {
            // Passes the my_feedback string resource id under KEY_FRAGMENT_TAG inside a bundle
            // stored under KEY_MINE_BUNDLE.
            val intent = Intent(requireContext(),
                MineContainerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("KEY_FRAGMENT_TAG", R.string.my_feedback)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

    /**
     * 检查反馈内容
     */
    private fun checkFeedBack() {
        // Trimmed, so input made only of spaces counts as empty.
        val fbContent = requireView().findViewById<EditText>(R.id.etFeedBack).text.toString().trim()
        if (fbContent.isEmpty()) {
            Toast.makeText(requireActivity(), "反馈描述不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById<EditText>(R.id.etFeedBack))
            return
        }
        val contactPath = requireView().findViewById<EditText>(R.id.etFeedBackMobile).text.toString().trim()
        if (contactPath.isEmpty()) {
            Toast.makeText(requireActivity(), "联系方式不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById<EditText>(R.id.etFeedBackMobile))
            return
        }
        // The contact passes if it is a valid phone number or a valid email and is rejected only
        // when both checks fail; both checks always run, since Kotlin's and does not
        // short-circuit.
        if (!StringUtils.isPhoneNumberValid(contactPath) and!StringUtils.isEmailValid(contactPath)) {
            Toast.makeText(requireActivity(), "检查您的联系方式", Toast.LENGTH_SHORT).show()
            inputEtFocus(requireView().findViewById<EditText>(R.id.etFeedBackMobile))
            return
        }

        // After all checks pass, the only action taken is a toast showing the selected
        // feedBackType.
        Toast.makeText(
            requireActivity(),
            "send反馈描述 $feedBackType",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Makes the field focusable before requesting focus so requestFocus can take effect on it.
     */
    private fun inputEtFocus(et: EditText) {
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
    }

    /**
     * Every tab is restyled on each call, not just the old and new ones, so the visuals always
     * follow feedBackType; a type outside 0..3 would leave all four unselected.
     */
    private fun setFeedBackTypeStatus(type: Int) {
        feedBackType = type
        val selected = R.drawable.bg_feed_back_selected
        val unSelected = R.drawable.bg_feed_back_un_selected
        val tvColor = R.color.FC8C02
        val tvUnColor = R.color.FF30374B
        requireView().findViewById<TextView>(R.id.tvFeedBackException).setTextColor(
            resources.getColor(
                if (type == 0) tvColor else tvUnColor
            )
        )
        requireView().findViewById<TextView>(R.id.tvFeedBackException).setBackgroundResource(
            if (type == 0) selected else unSelected
        )

        requireView().findViewById<TextView>(R.id.tvFeedBackFeature).setTextColor(
            resources.getColor(
                if (type == 1) tvColor else tvUnColor
            )
        )
        requireView().findViewById<TextView>(R.id.tvFeedBackFeature).setBackgroundResource(
            if (type == 1) selected else unSelected
        )

        requireView().findViewById<TextView>(R.id.tvFeedBackBug).setTextColor(
            resources.getColor(
                if (type == 2) tvColor else tvUnColor
            )
        )
        requireView().findViewById<TextView>(R.id.tvFeedBackBug).setBackgroundResource(
            if (type == 2) selected else unSelected
        )

        requireView().findViewById<TextView>(R.id.tvFeedBackOther).setTextColor(
            resources.getColor(
                if (type == 3) tvColor else tvUnColor
            )
        )
        requireView().findViewById<TextView>(R.id.tvFeedBackOther).setBackgroundResource(
            if (type == 3) selected else unSelected
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4 is the request code passed in checkPermissions; result 2 goes on to add the image, 3
        // shows a failure toast, and any other result is ignored.
        if (requestCode == 4) {
            when (resultCode) {
                3 -> {
                    Toast.makeText(requireActivity(), "权限申请失败!", Toast.LENGTH_SHORT).show()
                }
                2 -> {
                    addFeedBackImage()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 申请权限
     */
    private fun checkPermissions() {
        // Runtime permissions exist from API 23. On API 22 and below the image is added directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // any returns true as soon as one of the three is not granted, so a single missing
            // permission sends the whole array to PermissionsActivity.
            val denyPermission = PERMISSIONS.any {
                ContextCompat.checkSelfPermission(
                    requireActivity().baseContext,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            }
            if (denyPermission) {
                val permissionsIntent = Intent(requireActivity(), PermissionsActivity::class.java)
                permissionsIntent.putExtra("key_permission_array", PERMISSIONS)
                permissionsIntent.putExtra("orientation_landscape", true)
                startActivityForResult(permissionsIntent, 4)
            } else {
                addFeedBackImage()
            }
        } else {
            addFeedBackImage()
        }
    }
}
