/*
 * Collects a feedback entry: the user picks one of four problem categories, types a description
 * with a live character counter, and enters a phone number or email. Submitting checks these
 * fields in order and then reports the chosen category. setProbTypeStatus keeps problemType and
 * the four category views' colors and backgrounds in step, and initView calls it with 0 so the
 * first category starts selected. checkFeedBack stops at the first failing field, shows a toast
 * and moves focus to that field through inputEtFocus.
 */
package cn.dallator.app.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils

import kotlinx.android.synthetic.main.fragment_msg_ask_faq.*

class FAQMsgAskFragment : BaseFragment() {
    // Index of the selected category, 0 to 3, matching tvNR, tvCR, tvRecR and tvOther in that
    // order; changed only through setProbTypeStatus.
    private var problemType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_ask_faq
    }

    override fun initView() {
        setProbTypeStatus(0)
    }

    override fun initListener() {
        ivBack.setOnClickListener { activity?.finish() }
        btnSubmit.setOnClickListener { checkFeedBack() }

        tvNR.setOnClickListener { setProbTypeStatus(0) }
        tvCR.setOnClickListener { setProbTypeStatus(1) }
        tvRecR.setOnClickListener { setProbTypeStatus(2) }
        tvOther.setOnClickListener { setProbTypeStatus(3) }

        etProbDesc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts the untrimmed text, so "ab " shows 3/500; this listener only displays the
                // count and does not cap input at 500.
                tvProbDescStat.text = "${s.toString().length}/500"

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun checkFeedBack() {
        val probDesc = etProbDesc.text.toString().trim()
        if (TextUtils.isEmpty(probDesc)) {
            Toast.makeText(activity, "问题描述不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(etProbDesc)
            return
        }

        val mobile = etMobile.text.toString().trim()
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(activity, "联系方式不能为空", Toast.LENGTH_SHORT).show()
            inputEtFocus(etMobile)
            return
        }

        // The contact is rejected only when it fails both checks, so either a valid phone number
        // or a valid email passes; with `and` both validators always run.
        if (!StringUtils.isPhoneNumberValid(mobile) and !StringUtils.isEmailValid(mobile)) {
            Toast.makeText(activity, "检查您的联系方式", Toast.LENGTH_SHORT).show()
            inputEtFocus(etMobile)
            return
        }
        // Reached only after all three checks pass; the toast carries the category index, e.g. 2
        // when tvRecR is selected.
        ToastUtils.showCustomToast("send反馈描述 "+problemType)
    }

    private fun inputEtFocus(et: EditText) {
        // The field is made focusable in both modes first so the following requestFocus can take
        // effect.
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
    }

    // Exactly one of the four views gets the highlight color and selected background; a value
    // outside 0 to 3 is still stored in problemType but leaves all four unselected.
    private fun setProbTypeStatus(type: Int) {
        problemType = type
        val selected = R.drawable.bg_feed_back_selected
        val unSelected = R.drawable.bg_feed_back_un_selected
        val color = R.color.FC8C02
        val unColor = R.color.FF30374B

        tvNR.setTextColor(resources.getColor(if (type == 0) color else unColor))
        tvNR.setBackgroundResource(if (type == 0) selected else unSelected)
        tvCR.setTextColor(resources.getColor(if (type == 1) color else unColor))
        tvCR.setBackgroundResource(if (type == 1) selected else unSelected)
        tvRecR.setTextColor(resources.getColor(if (type == 2) color else unColor))
        tvRecR.setBackgroundResource(if (type == 2) selected else unSelected)
        tvOther.setTextColor(resources.getColor(if (type == 3) color else unColor))
        tvOther.setBackgroundResource(if (type == 3) selected else unSelected)
    }
}
