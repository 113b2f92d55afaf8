/*
 * Shows a centered, single-field editor for one customer attribute chosen by an integer tag, and
 * hands the trimmed input back through ItemCallBack. After construction the caller sets the tag
 * and the starting text with setItemTag and registers the callback. The Done button runs
 * checkValue, which validates the input for the current tag and only then calls back and
 * dismisses. Cancel dismisses without calling back. The tag stored by setItemTag drives both the
 * field setup and the validation.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_customer_info.*

class CustomerInfoDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {
    // Stays -1 until setItemTag runs; checkValue passes it to the callback unchanged, so the
    // caller can tell which field was edited.
    private var mTag: Int = -1
    private var mCallBack: ItemCallBack? = null

    init {
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_info)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle) //设置窗口弹出动画
        window.attributes.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvCustomerCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvCustomerDone).setOnClickListener {
            checkValue()
        }
    }

    fun setItemTag(tag: Int, value: String?) {
        mTag = tag

        // 40 dp converted to pixels, e.g. 120 px at density 3.0; tag 4 doubles it.
        val dp40 = (40 * context.resources.displayMetrics.density).toInt()
        // Height, gravity and scrolling are reset on every call because tag 4 overrides them;
        // without this, a reused dialog would keep the two-line layout.
        etCustomerItem.layoutParams.height = dp40
        etCustomerItem.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        etCustomerItem.setHorizontallyScrolling(true)

        // Tag 1 is the phone field: at most 11 characters, and the key listener accepts only
        // digits.
        if (mTag == 1) {
            tvCustomerItem.text = "客户手机号"
            etCustomerItem.inputType = InputType.TYPE_CLASS_PHONE
            etCustomerItem.filters = arrayOf(InputFilter.LengthFilter(11))
            etCustomerItem.keyListener = DigitsKeyListener.getInstance("0123456789")
            etCustomerItem.setHint(R.string.input_customer_phone)
        } else {
            // Every other tag starts as single-line text capped at 20 characters. Tag 5 then
            // replaces both the input type and the cap, and an unknown tag keeps these settings
            // and the existing label.
            etCustomerItem.inputType = InputType.TYPE_CLASS_TEXT
            etCustomerItem.filters = arrayOf(InputFilter.LengthFilter(20))

            when (mTag) {
                2 -> {
                    etCustomerItem.setHint(R.string.input_customer_name)
                    tvCustomerItem.text = "客户姓名"
                }
                3 -> {
                    etCustomerItem.setHint(R.string.input_nick_name)
                    tvCustomerItem.text = "客户称呼"
                }
                4 -> {
                    etCustomerItem.setHint(R.string.input_remarks_limit_20)
                    tvCustomerItem.text = "客户备注"
                    etCustomerItem.layoutParams.height = dp40 * 2
                    etCustomerItem.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    etCustomerItem.setHorizontallyScrolling(false)
                    etCustomerItem.gravity = Gravity.TOP
                    etCustomerItem.maxLines = 2
                }
                5 -> {
                    etCustomerItem.inputType = InputType.TYPE_CLASS_NUMBER
                    etCustomerItem.filters = arrayOf(InputFilter.LengthFilter(8))
                    etCustomerItem.setHint(R.string.service_times)
                    tvCustomerItem.text = "服务次数"
                }
            }
        }
        value?.let {
            // For tag 5 a negative count is shown as 0, e.g. "-3" becomes "0"; other tags show the
            // value as given.
            val text = if (mTag == 5 && it.toInt() < 0) {
                "0"
            } else {
                value
            }
            etCustomerItem.setText(text)
            etCustomerItem.isFocusable = true
            etCustomerItem.isFocusableInTouchMode = true
            etCustomerItem.requestFocus()
            // Puts the cursor after the prefilled text.
            etCustomerItem.setSelection(etCustomerItem.text.length)
        }
    }

    private fun checkValue() {
        // Input is trimmed before the checks, so whitespace-only input counts as empty and the
        // callback receives the trimmed text.
        val value = etCustomerItem.text.toString().trim()
        if (TextUtils.isEmpty(value)) {
            ToastUtils.showCustomToast("输入不能为空")
            return
        }
        if (mTag == 1 && !StringUtils.isPhoneNumberValid(value)) {
            ToastUtils.showCustomToast("请检查您输入的手机号")
            return
        }
        if (mTag == 5 && !StringUtils.stringIsPositiveInteger(value)) {
            ToastUtils.showCustomToast("服务次数必须是大于等于0的数")
            return
        }
        // Reached only when every check for the current tag passes; the dialog closes after the
        // callback returns.
        mCallBack?.value(mTag, value)
        dismiss()
    }

    fun setItemCallBack(callBack: ItemCallBack?) {
        mCallBack = callBack
    }

    interface ItemCallBack {
        fun value(tag: Int, text: String)
    }
}
