/*
 * Runs a registration screen that collects a phone number, an SMS verification code and a
 * password, then sends a code request and a registration request through ApiManager. The text
 * listeners set three shared flags (phoneEmpty, verCodeEmpty, pwdEmpty), and checkLoginEnable
 * reads them to enable the register button. Every subscription is added to disposableList and
 * disposed in onDestroy. initView must run before any code request, because the send path starts
 * timerUtils, which is only assigned there. On success the number is handed to the target fragment
 * and this fragment pops itself off the back stack.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.CountDownTimerUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomEditText
import cn.dallator.app.widget.dialog.RegAgreementDialog
import cn.dallator.app.activities.WebViewActivity
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.utils.LogUtils
import io.reactivex.disposables.Disposable

class RegisterFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_register

    /**
     * Fetches the agreement link. When data arrives, it replaces the tvAgreement click listener so
     * that a tap opens WebViewActivity with that link. Whichever of this callback and initListener
     * sets the listener last decides what a tap does.
     */
    override fun requestData() {
        ApiManager.getInstance()
            .requestH5Url("/api/v1/sysconfig/getRegisterAgreement")
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onNext(t: BaseResponse<CommonModel>) {
                    // With null data the listener is left as it was, so a tap still shows the
                    // dialog.
                    t.data?.also { model ->
                        requireView().findViewById<TextView>(R.id.tvAgreement)
                            .setOnClickListener {
                                startActivity(
                                    Intent(activity, WebViewActivity::class.java)
                                        .putExtra("url", model.linkContent)
                                )
                            }
                    }
                }

                // Kept so that onDestroy can cancel the request if it is still in flight.
                override fun onSubscribe(d: Disposable) {
                    disposableList.add(d)
                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {

                }

                override fun onFailure(t: ApiException) {
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    override fun initView() {
        // Builds a two-colour label from HTML font tags, so one TextView shows the plain prefix
        // and the highlighted agreement name.
        val source = "<font color='#696b6f'>注册即表明同意</font>" +
                "<font color='#fd6b01'>用户协议</font>"
        // Html.fromHtml(String, int) only exists from API 24 (N). Older devices fall back to the
        // one-argument overload.
        requireView().findViewById<TextView>(R.id.tvAgreement).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(source, 0)
            else Html.fromHtml(source)
        // The timer drives tvTime and tvSendVC during the resend countdown.
        timerUtils =
            CountDownTimerUtils(requireView().findViewById(R.id.tvTime), requireView().findViewById(R.id.tvSendVC))
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvSendVC).setOnClickListener {
            requestSendVerCode()
        }
        requireView().findViewById<Button>(R.id.btnRegOrRePwd).setOnClickListener { checkRegister() }
        requireView().findViewById<TextView>(R.id.tvALogin)
            .setOnClickListener { activity?.supportFragmentManager?.popBackStack() }
        requireView().findViewById<TextView>(R.id.tvAgreement)
            .setOnClickListener {
                showRegAgreement()
            }
        requireView().findViewById<CustomEditText>(R.id.etPhone)
            ?.setSingleCallback(object : SingleCallback<Int, Int> {
                // The phone counts as empty below 13 characters, so a 12-character entry keeps
                // both the register button and the send link disabled.
                override fun onSingleCallback(index: Int?, result: Int?) {
                    requireView().findViewById<CustomEditText>(R.id.etPhone).text.toString().also {
                        phoneEmpty = TextUtils.isEmpty(it) || it.length < 13
                    }
                    checkLoginEnable()
                    checkVerCodeEnable()
                }
            })
        // Focusing the code field while the send link is visible requests a code automatically.
        // requestSendVerCode still validates the phone first.
        requireView().findViewById<EditText>(R.id.etVerCode).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && requireView().findViewById<TextView>(R.id.tvSendVC).visibility == View.VISIBLE) {
                requestSendVerCode()
            }
        }
        requireView().findViewById<EditText>(R.id.etVerCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The code needs at least 5 characters: "1234" leaves the flag true and "12345"
                // clears it.
                verCodeEmpty = TextUtils.isEmpty(s.toString()) || s.toString().length < 5
                checkLoginEnable()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        requireView().findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The password needs at least 6 characters before it counts as filled.
                pwdEmpty = TextUtils.isEmpty(s.toString()) || s.toString().length < 6
                checkLoginEnable()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Applies the initial state. All flags start true, so the button begins disabled.
        checkLoginEnable()
    }

    /**
     * These flags are true while a field fails its length check. Only the text listeners write
     * them, and checkLoginEnable reads them.
     */
    private var phoneEmpty: Boolean = true
    private var verCodeEmpty: Boolean = true
    private var pwdEmpty: Boolean = true

    /**
     * An empty or invalid phone shows a toast and moves focus back to the phone field instead of
     * sending a request.
     */
    private fun requestSendVerCode() {
        if (TextUtils.isEmpty(requireView().findViewById<CustomEditText>(R.id.etPhone).inputText.trim())
            || !StringUtils.isPhoneNumberValid(
                requireView().findViewById<CustomEditText>(R.id.etPhone).inputText.trim()
            )
        ) {
            ToastUtils.showCustomToast(R.string.check_phone)
            setFocus(requireView().findViewById(R.id.etPhone))
        } else {
            activity?.also {
                ApiManager.getInstance()
                    .requestSendRegVerCode(requireView().findViewById<CustomEditText>(R.id.etPhone).inputText)
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                        // The countdown starts on subscription, before any response, so the send
                        // link is locked at once.
                        override fun onSubscribe(d: Disposable) {
                            timerUtils.start()
                            disposableList.add(d)
                        }

                        override fun onSuccess(t: BaseResponse<String>) {
                            LogUtils.d(t.toString())
                            // A server-side refusal shows its message, posted through tvAgreement
                            // onto the view's UI queue. A success shows the returned data text.
                            if (!t.isSuccess()) {
                                t.msg?.also { msg ->
                                    requireView().findViewById<TextView>(R.id.tvAgreement)
                                        ?.post {
                                            ToastUtils.showToastShot(msg)
                                        }
                                }
                            } else {
                                t.data?.also { data ->
                                    ToastUtils.showCustomToast(data)
                                }
                            }
                        }

                        // Cancelling and then calling onFinish resets the countdown views at once,
                        // so the user can ask again without waiting.
                        override fun onFailure(t: ApiException) {
                            timerUtils.cancel()
                            timerUtils.onFinish()
                            ToastUtils.showToastShot(t.message ?: t.toString())
                        }

                        // Posts the toast through tvAgreement so it is shown from the view's
                        // message queue.
                        override fun onNetWorkError() {
                            requireView().findViewById<TextView>(R.id.tvAgreement)?.post {
                                ToastUtils.showToastShot("请检查网络")
                            }
                        }

                    })
            }
        }
    }

    /**
     * Accessing this before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var timerUtils: CountDownTimerUtils


    /**
     * Enabled only when all three flags are false, meaning every field passed its length check.
     */
    private fun checkLoginEnable() {
        requireView().findViewById<Button>(R.id.btnRegOrRePwd).apply {
            isEnabled = !(phoneEmpty || verCodeEmpty || pwdEmpty)
        }
    }

    /**
     * The send link follows the phone flag alone.
     */
    private fun checkVerCodeEnable() {
        requireView().findViewById<TextView>(R.id.tvSendVC).isEnabled = !phoneEmpty
    }

    private fun showRegAgreement() {
        context?.let {
            RegAgreementDialog(it).show()
        }
    }

    /**
     * Makes the field focusable and places the cursor at the length of the trimmed text. For "138
     * " the cursor lands at index 3, before the trailing space.
     */
    private fun setFocus(et: EditText) {
        et.isClickable = true
        et.isFocusable = true
        et.requestFocus()
        et.text.toString().also {
            et.setSelection(it.trim().length)
        }
    }

    /**
     * Only the phone is re-validated here, since the button is enabled only once the lengths pass.
     * The password and code are trimmed before sending.
     */
    private fun checkRegister() {
        requireView().findViewById<CustomEditText>(R.id.etPhone).inputText.also { phone ->
            if (!StringUtils.isPhoneNumberValid(phone)) {
                ToastUtils.showCenterLongToast(resources.getString(R.string.check_phone))
                setFocus(requireView().findViewById(R.id.etPhone))
            } else {
                requestRegister(
                    phone,
                    requireView().findViewById<EditText>(R.id.etInput).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.etVerCode).text.toString().trim()
                )
            }
        }
    }

    /**
     * Sends the registration request, provided the fragment is still attached to an activity.
     */
    private fun requestRegister(phone: String, pwd: String, verCode: String) {
        activity?.also { act ->
            ApiManager.getInstance()
                .requestRegAccountVerCode(phone, pwd, verCode)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    // Tracked for disposal in onDestroy.
                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        // On success with non-null data, this shows the message, calls the target
                        // fragment's onActivityResult with request code 99, result code 101 and a
                        // "mobile" extra, then pops the back stack. With null data nothing happens
                        // and the screen stays open.
                        if (t.isSuccess()) {
                            t.data?.also { data ->
                                ToastUtils.showToastShot(data)
                                // Hand the registered number back to the fragment that opened this one
                                targetFragment?.onActivityResult(
                                    99,
                                    101,
                                    Intent().putExtra("mobile", phone)
                                )
                                // Pops this fragment off, returning to whatever was below it on
                                // the back stack.
                                act.supportFragmentManager.popBackStack()
                            }
                        } else
                            t.msg?.also { msg ->
                                ToastUtils.showToastShot(msg)
                            }
                    }

                    // Shows the exception message, or its toString when the message is null.
                    override fun onFailure(t: ApiException) {
                        ToastUtils.showToastShot(t.message ?: t.toString())
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
        }
    }

    /**
     * Disposes every tracked subscription so that callbacks which touch requireView do not run
     * after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableList.forEach { it.dispose() }
    }

}
