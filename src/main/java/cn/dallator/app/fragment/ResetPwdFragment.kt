/*
 * Fragment for resetting a password with a phone number, a verification code and a new password.
 * Three flags record whether each field is still too short. Every change to a field updates its
 * flag and then sets whether the reset button and the send-code link are enabled. Sending a code
 * starts a countdown shown through CountDownTimerUtils while the send request runs. Resetting
 * checks the phone again, calls the reset API and, on success, hands the phone back to the target
 * fragment and leaves the screen.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.CountDownTimerUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomEditText
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.utils.LogUtils
import io.reactivex.disposables.Disposable

class ResetPwdFragment : BaseFragment() {

    /**
     * All three start true, so the reset button stays disabled until every field passes its length
     * check.
     */
    private var phoneEmpty = true
    private var verCodeEmpty = true
    private var pwdEmpty = true

    /**
     * Bound in initView, so initView must run before onResume or a send request touches it, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var timerUtils: CountDownTimerUtils

    override fun getLayoutId(): Int {
        return R.layout.fragment_reset_pwd
    }

    override fun initView() {
        // The countdown drives both the tvTime view and the tvSendVC link.
        timerUtils = CountDownTimerUtils(requireView().findViewById(R.id.tvTime), requireView().findViewById(R.id.tvSendVC))
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvSendVC).setOnClickListener {
            requestSendVerCode()
        }

        requireView().findViewById<Button>(R.id.btnResetPwd).setOnClickListener {

            checkInput()
        }

        // Reads the field's raw text, not inputText. A value of 12 characters still counts as
        // empty, which disables both the send-code link and the reset button.
        requireView().findViewById<CustomEditText>(R.id.etPhone)?.setSingleCallback { _: Int, _: Int ->
            requireView().findViewById<CustomEditText>(R.id.etPhone).let {
                val tPhone = it.text.toString()
                phoneEmpty = TextUtils.isEmpty(tPhone) or (tPhone.length < 13)

                checkLoginEnable()
                checkVerCodeEnable()
            }
        }
        requireView().findViewById<EditText>(R.id.etVerCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the string "null" of length 4, which is below 5, so the
                // flag stays true.
                verCodeEmpty = TextUtils.isEmpty(s.toString()) or (s.toString().length < 5)

                checkLoginEnable()
            }
        })
        // Sends the code automatically when the code field gains focus while sending is available
        requireView().findViewById<EditText>(R.id.etVerCode).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (requireView().findViewById<TextView>(R.id.tvSendVC).visibility == View.VISIBLE) {
                    requestSendVerCode()
                }
            }
        }


        requireView().findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A password needs at least 6 characters. For example, "abc12" with 5 characters
                // keeps the button disabled.
                pwdEmpty = TextUtils.isEmpty(s.toString()) or (s.toString().length < 6)

                checkLoginEnable()
            }
        })
        // Applies the starting flags once, so the button begins disabled.
        checkLoginEnable()
    }

    private fun requestSendVerCode() {
        val phone = requireView().findViewById<CustomEditText>(R.id.etPhone).inputText.trim()
        // The trimmed phone must be non-empty and pass StringUtils.isPhoneNumberValid, or the user
        // gets a toast and focus returns to the phone field.
        if (TextUtils.isEmpty(phone) or !StringUtils.isPhoneNumberValid(phone)) {
            ToastUtils.showCustomToast(R.string.check_phone)
            setFocus(requireView().findViewById<CustomEditText>(R.id.etPhone))
            return
        }
        activity?.let {
            ApiManager.getInstance()
                    .requestSendFindVerCode(requireView().findViewById<CustomEditText>(R.id.etPhone).inputText)
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                        // The countdown starts on subscribe, before any response arrives. The
                        // Disposable joins disposableList, which onDestroy disposes.
                        override fun onSubscribe(d: Disposable) {
                            timerUtils.start()
                            disposableList.add(d)
                        }

                        override fun onSuccess(t: BaseResponse<String>) {
                            // When the server reports failure, its msg is posted to the tvSendVC
                            // view so the toast shows on the main thread. The countdown keeps
                            // running in that case.
                            if (!t.isSuccess) {
                                t.msg?.let {
                                    requireView().findViewById<TextView>(R.id.tvSendVC)?.post {
                                        ToastUtils.showToastShot(it)
                                    }
                                }
                            } else {
                                t.data?.let {
                                    ToastUtils.showCustomToast(it)
                                }
                            }
                        }

                        // An ApiException stops the countdown and shows its message.
                        override fun onFailure(t: ApiException) {
                            // Only this path stops the countdown. cancel halts it, and onFinish is
                            // then called by hand to run its end-of-countdown handling.
                            requireView().findViewById<TextView>(R.id.tvSendVC)?.post {
                                timerUtils.cancel()
                                timerUtils.onFinish()
                                t.message?.let {
                                    ToastUtils.showToastShot(it)
                                }
                            }
                        }

                        // A network error only shows a toast and leaves the countdown running.
                        override fun onNetWorkError() {
                            requireView().findViewById<TextView>(R.id.tvSendVC)?.post {
                                ToastUtils.showToastShot("请检查网络")
                            }
                        }
                    })
        }
    }

    private fun checkLoginEnable() {
        // The button is enabled only when all three flags are false.
        requireView().findViewById<Button>(R.id.btnResetPwd).isEnabled = !phoneEmpty and !verCodeEmpty and !pwdEmpty
    }

    private fun checkVerCodeEnable() {
        // The send-code link depends only on the phone flag, so it ignores the code and password
        // fields.
        requireView().findViewById<TextView>(R.id.tvSendVC).isEnabled = !phoneEmpty
    }

    override fun requestData() {

    }

    /**
     * Makes the field focusable, focuses it and places the cursor at the trimmed text length. For
     * "138 " the cursor lands at 3, before the trailing space.
     */
    private fun setFocus(et: EditText) {
        et.isClickable = true
        et.isFocusable = true
        et.requestFocus()
        val s = et.text.toString()
        et.setSelection(s.trim().length)
    }

    /**
     * Only the phone is checked here. The code and password lengths are enforced just through the
     * button's enabled state.
     */
    private fun checkInput() {
        val phone = requireView().findViewById<CustomEditText>(R.id.etPhone).inputText
        if (!StringUtils.isPhoneNumberValid(phone)) {
            ToastUtils.showCenterLongToast("请输入正确的手机号")
            setFocus(requireView().findViewById(R.id.etPhone))
            return
        }
        val pwd = requireView().findViewById<EditText>(R.id.etInput).text.toString().trim()
        val verCode = requireView().findViewById<EditText>(R.id.etVerCode).text.toString().trim()

        requestResetPwd(phone, pwd, verCode)
    }

    /**
     * The subscription is kept in the single disposable field, not in disposableList.
     */
    private fun requestResetPwd(phone: String, pwd: String, verCode: String) {
        activity?.let { activity ->
            ApiManager.getInstance()
                    .requestResetPwd(phone, pwd, verCode)
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        override fun onSuccess(t: BaseResponse<String>) {
                            if (t.isSuccess) {
                                t.data?.let {
                                    ToastUtils.showCustomToast(it)
                                }

                                // Passes request code 99, result code 101 and the phone under
                                // "mobile" to the target fragment, if one is set. It then pops the
                                // back stack, or finishes the activity when the stack is empty.
                                targetFragment?.onActivityResult(99, 101, Intent().putExtra("mobile", phone))
                                if (activity.supportFragmentManager.backStackEntryCount > 0) {
                                    activity.supportFragmentManager.popBackStack()
                                } else {
                                    activity.finish()
                                }
                            } else {
                                t.msg?.let {
                                    ToastUtils.showCustomToast(it)
                                }
                            }
                        }

                        override fun onFailure(t: ApiException) {
                            t.message?.let {
                                ToastUtils.showToastShot(it)
                            }
                        }
                        override fun onNetWorkError() {
                            ToastUtils.showToastShot("请检查网络")
                        }
                    })
        }
    }

    /**
     * Each resume stops any running countdown and runs its finish handling, so a countdown started
     * before a pause does not carry over.
     */
    override fun onResume() {
        super.onResume()
        timerUtils.cancel()
        timerUtils.onFinish()
    }

    override fun onPause() {
        super.onPause()
        LogUtils.e("LF", ResetPwdFragment::class.java.simpleName + " onPause")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes every send-code subscription collected in onSubscribe.
        for (dis in disposableList) {
            dis.dispose()
        }
    }

}
