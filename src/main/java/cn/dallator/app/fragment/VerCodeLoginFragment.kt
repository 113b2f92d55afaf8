/*
 * Runs a phone-number screen that asks the server to send a login verification code. The send
 * button is enabled only while the spaced-stripped text passes StringUtils.isPhoneNumberValid, and
 * a tap posts the number through ApiManager.requestSendLoginVerCode. A CodeSentCallBack registered
 * by the host is told when the server reports success. Because it extends BaseFragment,
 * getLayoutId supplies the layout. initView, requestData and initListener build the styled texts,
 * fetch the agreement link and wire the controls, and all three call requireView, so they need the
 * view to exist.
 */
package cn.dallator.app.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.activities.VerLoginActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.dallator.app.widget.CustomEditText
import cn.dallator.app.widget.dialog.RegAgreementDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel

import io.reactivex.disposables.Disposable

class VerCodeLoginFragment:BaseFragment() {
    /**
     * Implemented by the host to learn that the server accepted a send request; codeSent receives
     * the field's inputText at that moment.
     */
    interface CodeSentCallBack{
       fun codeSent(phone: String)
    }
    /**
     * Holds the number given to setETPhone, or the raw field text saved just before switching to
     * password login.
     */
    var phone:String? = null
    /**
     * Filled by requestData's response; initView reads it only when it is already non-null, for
     * example when the view is rebuilt after the request finished.
     */
    var agreement:String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_ver_code_login
    }

    /**
     * Needs the view to exist; the caret goes to the end of the text, and a null phone clears the
     * field with the caret at 0 through the elvis default.
     */
    fun setETPhone(phone:String?) {
        this.phone = phone
        requireView().findViewById<CustomEditText>(R.id.etPhone)?.setText(this.phone)
        requireView().findViewById<CustomEditText>(R.id.etPhone)?.setSelection(this.phone?.length?:0)
    }
    override fun initView() {
        val tips_part_1 = "Hi，欢迎来到"
        // Each part is wrapped in its own font tag so that Html.fromHtml renders the line in two
        // colours.
        val colorRed_1 = String.format("<font color='" + "#30374b" + "'>%s</font>", tips_part_1)

        val tips_part_2 = resources.getString(R.string.app_name)
        val colorRed_2 = String.format("<font color='" + "#fd6b01" + "'>%s</font>", tips_part_2)

        val tipsAll = "$colorRed_1$colorRed_2"
        val tvRemindTip = requireView().findViewById<TextView>(R.id.tvWelcome)
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices use the one-argument form.
        tvRemindTip.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(tipsAll, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(tipsAll)
        }


        val tips_part_agreement_1 = "登录即表明同意"
        val tips_red_agreement = String.format("<font color='" + "#696b6f" + "'>%s</font>", tips_part_agreement_1)

        val tips_part_agreement_2 = "用户协议"
        val tips_version_agreement = String.format("<font color='" + "#fd6b01" + "'>%s</font>", tips_part_agreement_2)

        val tipsAllagreement = "$tips_red_agreement$tips_version_agreement"
        val tvAgreement = requireView().findViewById<TextView>(R.id.tvAgreement)
        tvAgreement.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(tipsAllagreement, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(tipsAllagreement)
        }

        // The first tap handler opens RegAgreementDialog; it is replaced once an agreement link is
        // known.
        tvAgreement?.setOnClickListener {
            val context = context
            if(context != null) {
                val agreementDialog = RegAgreementDialog(context)
                agreementDialog.show()
            }

        }
        // Stays disabled until enableSendBtn evaluates the field.
        requireView().findViewById<Button>(R.id.btnSendVerCode)?.isEnabled = false

        val user = UserManagerUtils.getCurrentUser()
        if (user != null) {

            // Prefills the field with the current user's username passed through
            // StringUtils.decorPhone.
            requireView().findViewById<CustomEditText>(R.id.etPhone)?.setText(StringUtils.decorPhone(user.username))
        }

        // With a known link, the dialog handler is replaced by one that opens WebViewActivity with
        // the link under the "url" extra.
        if (agreement != null) {
            tvAgreement?.setOnClickListener {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", agreement)
                startActivity(intent)
            }
        }

        requireView().findViewById<ImageButton>(R.id.iBtnGoBack)?.setOnClickListener {
            // Forwards a back key press with a null event to the activity.
            activity?.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }
    }

    override fun requestData() {
        // Fetches the agreement link; the subscription's Disposable goes into disposableList.
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getRegisterAgreement")
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                    // Left empty; the response is handled in the overridden onNext.
                    override fun onSuccess(t: BaseResponse<CommonModel>) {}

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onFailure(t: ApiException?) {
                    }

                    override fun onNext(t: BaseResponse<CommonModel>) {

                        val commonModel = t.data
                        // When data is null, agreement and the tap handler stay unchanged.
                        if(commonModel != null) {
                            agreement = commonModel.linkContent
                            // Replaces any earlier agreement handler, so a tap opens the fetched
                            // link in WebViewActivity.
                            requireView().findViewById<TextView>(R.id.tvAgreement)?.setOnClickListener {
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("url", commonModel.linkContent)
                                startActivity(intent)
                            }
                        }

                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvPwdLogin)?.setOnClickListener {
            gotoPwdLogin()
        }
        requireView().findViewById<Button>(R.id.btnSendVerCode)?.setOnClickListener {
            sendVerCode()
        }

        // Re-evaluates the button after every edit, including text set by setETPhone.
        requireView().findViewById<CustomEditText>(R.id.etPhone)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                this@VerCodeLoginFragment.enableSendBtn()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

            // Runs once so the button matches any text already in the field.
            enableSendBtn()
    }

    private fun enableSendBtn() {
        // Spaces are removed before checking, so a number typed with spaces still counts as valid
        // if the rest passes.
        val phone = StringUtils.replaceAllSpace(requireView().findViewById<CustomEditText>(R.id.etPhone)?.text.toString())
        requireView().findViewById<Button>(R.id.btnSendVerCode)?.isEnabled =
                !TextUtils.isEmpty(phone) and StringUtils.isPhoneNumberValid(phone)
    }

    private fun gotoPwdLogin() {
        val activity = activity
        if (activity != null) {
            // Saves the raw field text before the host swaps fragments; the cast requires the host
            // to be a VerLoginActivity.
            phone = requireView().findViewById<CustomEditText>(R.id.etPhone)?.text.toString()
            (activity as VerLoginActivity).accountLoginFragment()
        }
    }

    private var mSendCallBack: CodeSentCallBack? = null
    private fun sendVerCode() {
        // On invalid input, a toast is shown, the field is made focusable and focused, and the
        // caret goes to the trimmed length, which never exceeds the text length, so setSelection
        // stays in range.
        val phone = requireView().findViewById<CustomEditText>(R.id.etPhone).inputText
        if (!StringUtils.isPhoneNumberValid(phone)) {
            ToastUtils.showCenterLongToast("请输入正确的手机号")
            val etPhone = requireView().findViewById<CustomEditText>(R.id.etPhone)
            etPhone.isClickable = true
            etPhone.isFocusable = true
            requireView().findViewById<CustomEditText>(R.id.etPhone)?.requestFocus()
            val editText = requireView().findViewById<CustomEditText>(R.id.etPhone)
            editText?.setSelection(editText!!.text.toString().trim().length)
            return

        }

        requestSendLoginVerCode(phone)
    }

    private fun requestSendLoginVerCode(phone: String?) {
        val activity = activity
        if (activity != null) {
            //隐藏软键盘
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            }

            // The number is read again from the field here, not from the phone parameter.
            ApiManager.getInstance().requestSendLoginVerCode(requireView().findViewById<CustomEditText>(R.id.etPhone).inputText)
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                        override fun onFailure(t: ApiException?) {
                            ToastUtils.showToastShot("验证码发送失败，请重试")
                        }
                        override fun onSubscribe(d: Disposable) {
                            // At subscription, ver_code_sent is toasted and the Disposable is
                            // stored in disposable, which onDestroy disposes.
                            ToastUtils.showCustomToast(R.string.ver_code_sent)
                            disposable = d
                        }

                        override fun onSuccess(t: BaseResponse<String>) {
                            // On success, any data string from the server is toasted, then the
                            // callback, if set, receives the field's current inputText.
                            if (t.isSuccess()) {

                                val data = t.data
                                if(data!=null) {

                                    ToastUtils.showCustomToast(data)
                                }

                                if (mSendCallBack != null) {
                                    mSendCallBack!!.codeSent(requireView().findViewById<CustomEditText>(R.id.etPhone).inputText)
                                }
                            } else {
                                val msg  = t.msg
                                if(msg!=null) {
                                    // A server message is posted through the agreement view, so
                                    // the toast is queued on that view's UI thread.
                                    requireView().findViewById<TextView>(R.id.tvAgreement)?.let {
                                        it.post {
                                            ToastUtils.showToastShot(msg)
                                        }
                                    }
                                }
                            }
                        }

                        override fun onNetWorkError() {
                            // Network errors are reported the same way, through a post on the
                            // agreement view.
                            requireView().findViewById<TextView>(R.id.tvAgreement)?.let {
                                it.post {
                                    ToastUtils.showToastShot("请检查网络")
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    fun setCodeSentCallBack(callBack: CodeSentCallBack) {
        mSendCallBack = callBack
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the send-code subscription stops any further callbacks from it once the
        // fragment is destroyed.
        disposable?.dispose()
    }
}
