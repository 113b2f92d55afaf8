/*
 * Screen where the user types a new password twice. The done button starts disabled and is checked
 * again on each text change in either field. It is enabled only when both fields are non-empty.
 * Clicks go to PasswordSubmitListener, which checks that the fields match and sends the request.
 * Two checkable controls switch each field between hidden and visible text.
 */
package cn.dallator.app.activities

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_reset_password

    override fun initView() {

        // Both fields are empty when the screen opens; setEnabledBtn sets the button state once
        // text changes.
        btnDone.isEnabled = false

        ivShowPwdT.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                inputNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                inputNewPwd.setSelection(inputNewPwd.text.length)
            } else {
                inputNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                inputNewPwd.setSelection(inputNewPwd.text.length)
            }
        }

        ivShowPwdB.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                inputNewPwdAgain.transformationMethod = HideReturnsTransformationMethod.getInstance()
                inputNewPwdAgain.setSelection(inputNewPwdAgain.text.length)
            } else {
                inputNewPwdAgain.transformationMethod = PasswordTransformationMethod.getInstance()
                inputNewPwdAgain.setSelection(inputNewPwdAgain.text.length)
            }
        }
    }

    override fun initListener() {
        inputNewPwd.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Checking in onTextChanged covers every edit, including deletions that empty a field
            // and should disable the button again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setEnabledBtn()
            }
        })

        inputNewPwdAgain.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setEnabledBtn()
            }
        })

        // The listener keeps this activity and reads its fields and button when the click happens.
        btnDone.setOnClickListener(PasswordSubmitListener(this))
    }

    private fun setEnabledBtn(){
        // Only emptiness is checked here; PasswordSubmitListener reports a mismatch when the
        // button is clicked.
        btnDone.isEnabled = !TextUtils.isEmpty(inputNewPwd.text) && !TextUtils.isEmpty(inputNewPwdAgain.text)
    }
}
