/*
 * Lets the user choose a numbering rule and enter or adjust a number, then hands that number back
 * to the calling screen. initView reads the saved rule from the NumSettingUtils singleton, and
 * setStatusView redraws the input field, date label, scan icon and "modify current" row for
 * whichever rule is shown. The type dialog's choose callback runs setStatusView again. The scan
 * icon asks for camera permission and starts BarCodeActivity with request code 2002, and the
 * returned "result" fills the field. Done checks the number, saves the rule and possibly the
 * counter, and returns "number" and "is_edit_current_pos" with RESULT_OK.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.EmojiUtils
import cn.dallator.app.utils.NumSettingUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.ShowChooseTypeDialog

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import kotlinx.android.synthetic.main.activity_number_setting.*

import java.util.Calendar

/**
 * 编号设置页
 */
class NumberSettingActivity : BaseActivity(), ShowChooseTypeDialog.ChooseTypeCallBack {

    private var inputFilterEmo: InputFilter? = null
    private var isEdit = false
    /**
     * initView replaces this with the "number" extra, which is null when the caller sent none.
     */
    private var num: String? = "1"
    /**
     * The rule shown on screen; it can differ from the saved NumSettingUtils type until Done saves
     * it.
     */
    private var currentType: Int = -1
    /**
     * When true, the returned number applies to the current record and Done does not store it as
     * the running counter.
     */
    private var isModifyCurrent = false
    override fun getLayoutId(): Int {
        return R.layout.activity_number_setting
    }

    override fun initView() {
        inputFilterEmo = EmojiUtils.getInputFilterProhibitEmoji()
        // Without the "isCanEditType" extra this is false, and tapping the rule name only shows a
        // toast instead of opening the dialog.
        isEdit = intent.getBooleanExtra("isCanEditType", false)
        num = intent.getStringExtra("number")
        currentType = NumSettingUtils.getInstance().type
        edNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Done needs non-empty text only for the natural, date-natural and input types.
                // Every other chosen type keeps Done enabled even when the field is empty.
                if (currentType != NumSettingUtils.getInstance().TYPE_Natural_number && currentType != NumSettingUtils.getInstance().TYPE_Date_Natural_number &&
                    currentType != NumSettingUtils.getInstance().TYPE_Input_number) {
                    btnDone.isEnabled = true
                    btnDone.alpha = 1.0f
                } else {
                    btnDone.isEnabled = s?.length!! > 0
                    btnDone.alpha = if (s.length > 0) 1.0f else 0.5f
                }
            }

        })
        setStatusView(currentType)
    }

    /**
     * Every view is first reset to a default state, so switching rules leaves nothing over from
     * the previous layout. currentType is set before any setText, so the text watcher already
     * judges Done by the new rule.
     */
    private fun setStatusView(type: Int) {
        currentType = type
        tvChooseNumberSettingType.text = NumSettingUtils.getInstance().getNumSettingTypeName(type)
        ivInputNum.visibility = View.GONE
        tvDate.visibility = View.GONE
        edNumber.isEnabled = true
        edNumber.visibility = View.VISIBLE
        edNumber.setText("")
        lineModifyCurrent.visibility = View.VISIBLE
        isModifyCurrent = false
        radioBtn.isSelected = isModifyCurrent
        // The "modify current" row stays visible only when the shown rule matches the saved rule
        // and is neither the input type nor the date-phone type.
        if (NumSettingUtils.getInstance().type != type || type == NumSettingUtils.getInstance().TYPE_Input_number || type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
            lineModifyCurrent.visibility = View.GONE
        }
        // Both natural-number rules accept only digits, at most 4 of them, so the largest entry is
        // 9999.
        if (type == NumSettingUtils.getInstance().TYPE_Natural_number || type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
            edNumber.inputType = InputType.TYPE_CLASS_NUMBER
            edNumber.filters = arrayOf(inputFilterEmo, LengthFilter(4))

        } else {
            // All other rules accept ASCII letters and digits with no length limit.
            edNumber.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
            edNumber.filters = arrayOf(inputFilterEmo, LengthFilter(Integer.MAX_VALUE))
            edNumber.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        }
        if (type == NumSettingUtils.getInstance().TYPE_Natural_number) {
            // On switching to this rule from a different saved rule, the stored counter is shown;
            // otherwise the number passed in is shown.
            if (NumSettingUtils.getInstance().type != type) {
                edNumber.setText(NumSettingUtils.getInstance().getNumber().toString())
            } else {
                edNumber.setText(num)
            }
        } else if (type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
            tvDate.visibility = View.VISIBLE
            val calendar = Calendar.getInstance()
            // The day of the month is padded to two digits, so 7 becomes "07" and 15 stays "15".
            tvDate.text = if (calendar.get(Calendar.DATE) < 10) "0" + calendar.get(Calendar.DATE) else calendar.get(Calendar.DATE).toString()
            if (NumSettingUtils.getInstance().type != type) {
                edNumber.setText(NumSettingUtils.getInstance().getDateNumber().toString())
            } else {
                num?.let {
                    // Only the part after the last "-" is shown: "07-12" gives "12", and a string
                    // without "-" is shown whole.
                    val numArr = it.split("-")
                    edNumber.setText(numArr[numArr.size - 1])
                }
            }
        } else if (type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
            tvDate.visibility = View.VISIBLE
            edNumber.visibility = View.GONE
            val calendar = Calendar.getInstance()
            tvDate.text = if (calendar.get(Calendar.DATE) < 10) "0" + calendar.get(Calendar.DATE) else calendar.get(Calendar.DATE).toString()
            if (NumSettingUtils.getInstance().type != type) {
                edNumber.setText("")
            } else {
                // The number appears only when this rule is already saved and a number was passed
                // in, and it is then read-only.
                num?.let {
                    edNumber.visibility = View.VISIBLE
                    val numArr = it.split("-")
                    edNumber.setText(numArr[numArr.size - 1])
                    edNumber.isEnabled = false
                }
            }
            // Done is enabled here directly, because the field may be hidden and empty under this
            // rule.
            btnDone.isEnabled = true
            btnDone.alpha = 1.0f
        } else{
            lineModifyCurrent.visibility = View.GONE
            isModifyCurrent = true
            if (NumSettingUtils.getInstance().type != type) {
                edNumber.setText("")
            } else {
                if (num.isNullOrEmpty()){
                    edNumber.setText("")
                }else{
                    edNumber.setText(num)
                }
            }
            ivInputNum.visibility = View.VISIBLE
        }
        // Puts the cursor after the last character of the text just set.
        edNumber.setSelection(edNumber.length())
    }

    override fun initListener() {
        ivInputNum.setOnClickListener {
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // If only some of the requested permissions were granted, the scanner is
                        // not opened.
                        if (all) {
                            startActivityForResult(Intent(this@NumberSettingActivity,BarCodeActivity::class.java),2002)
                        } else {
                            ToastUtils.showCustomToast("扫描录入必须打开相机权限，请手动开启！")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtils.showCustomToast("扫描录入必须打开相机权限，请手动开启！")

                    }

                })
        }
        tvChooseNumberSettingType.setOnClickListener {
            if (!isEdit) {
                ToastUtils.showToastLong("中途无法更改编号规则，请至第一条记录处修改")
            } else {
                // The dialog is built once and reused; its selections come back through choose.
                if (chooseTypeDialog == null) {
                    chooseTypeDialog = ShowChooseTypeDialog(this)
                    chooseTypeDialog?.setCall(this)
                }
                chooseTypeDialog?.show()
            }
        }
        lineModifyCurrent.setOnClickListener {
            isModifyCurrent = !isModifyCurrent
            radioBtn.isSelected = isModifyCurrent
        }
        btnDone.setOnClickListener {
            if (currentType == NumSettingUtils.getInstance().TYPE_Natural_number || currentType == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                // For the natural-number rules, "0" is rejected, while "0012" passes as 12.
                if (edNumber.text.toString().toInt() <= 0) {
                    ToastUtils.showCustomToast("编号必须大于0，请重新输入")
                    return@setOnClickListener
                }
            }
            // The rule is saved on every Done, even when the counter is left unchanged.
            NumSettingUtils.getInstance().saveType(currentType)
            // The counter is stored only when the user is not editing the current record, so
            // "0012" is saved as 12.
            if (currentType == NumSettingUtils.getInstance().TYPE_Natural_number && !isModifyCurrent) {
                NumSettingUtils.getInstance().saveNumber(edNumber.text.toString().toInt())
            }
            if (currentType == NumSettingUtils.getInstance().TYPE_Date_Natural_number && !isModifyCurrent) {
                NumSettingUtils.getInstance().saveDateNumber(edNumber.text.toString().toInt())
            }
            val intent = Intent()
            // The raw field text is returned without conversion, so "0012" stays "0012".
            intent.putExtra("number", edNumber.text.toString())
            intent.putExtra("is_edit_current_pos", isModifyCurrent)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful scan from request 2002 with data fills the field, and it replaces
        // whatever was typed.
        if (requestCode == 2002 && data != null && resultCode == RESULT_OK) {
            val result = data.getStringExtra("result")
            edNumber.setText(result)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var chooseTypeDialog: ShowChooseTypeDialog? = null

    /**
     * Called by ShowChooseTypeDialog with the picked rule, which redraws the screen for that rule
     * without saving it.
     */
    override fun choose(type: Int) {
        setStatusView(type)
    }

}
