/*
 * Runs a password login screen for a phone number. It renders the welcome and agreement text,
 * fetches an agreement link from the server, and enables the login button only when both the phone
 * and password inputs pass their checks. The BaseFragment hooks initView, requestData and
 * initListener set up the view, the network call and the listeners, while the phoneEmpty and
 * pwdEmpty flags carry input state into checkLoginEnable. A successful login stores the token and
 * user, opens MainActivity and finishes the host activity. The phone property keeps the typed
 * number across a switch to the verification-code screen and back.
 */
package cn.dallator.app.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.VerLoginActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.interfaces.RegOrFindPwdListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.push.PushManger
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.NetworkUtils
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
import com.dalvovex.networkapi.api.model.LoginModel
import com.dalvovex.networkapi.api.model.UserModel

import io.reactivex.disposables.Disposable

class AccountLoginFragment : BaseFragment() {

    /**
     * Both flags start true, so the button stays disabled until each input passes. pwdEmpty is
     * only updated by the password watcher, while phoneEmpty is recomputed on every
     * checkLoginEnable call.
     */
    private var phoneEmpty = true
    private var pwdEmpty = true
    private var toRegListener: RegOrFindPwdListener? = null
    /**
     * Holds the number to show in the phone field. It can be set before the view exists, and is
     * written back to the field by setETPhone.
     */
    var phone :String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_account_login
    }
    fun setToRegisterListener(l: RegOrFindPwdListener) {
        toRegListener = l
    }
    /**
     * The view lookups are null-safe, so a call made before the view is created only stores the
     * value; initView and onResume apply it later. The cursor goes to the end of the text, so an
     * 11-character number leaves it at 11, and null gives 0.
     */
    fun setETPhone(phone: String?){
        this.phone = phone
        view?.findViewById<CustomEditText>(R.id.etInputText)?.setText(phone)
        view?.findViewById<CustomEditText>(R.id.etInputText)?.setSelection(phone?.length ?: 0)
    }
    override fun onResume() {
        super.onResume()
        // Reapplies the saved number whenever the fragment comes back, for example after
        // gotoVerLogin stored what the user typed.
        this.phone?.let { setETPhone(it) }
    }
    override fun initView() {
        val appName = resources.getString(R.string.app_name)
        val openHtmlText = "<font color='#30374b'>Hi，欢迎来到</font><font color='#fd6b01'>${appName}</font>"
        // The two-argument Html.fromHtml overload exists only from API 24 (N); older devices fall
        // back to the single-argument form.
        requireView().findViewById<TextView>(R.id.tvWelcome).text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Html.fromHtml(openHtmlText, Html.FROM_HTML_MODE_LEGACY)
        }else{
            Html.fromHtml(openHtmlText)
        }
        val agreementText =
            "<font color='#696b6f'>登录即表明同意</font><font color='#fd6b01'>用户协议</font>"
        requireView().findViewById<TextView>(R.id.tvAgreement).text =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Html.fromHtml(agreementText, Html.FROM_HTML_MODE_LEGACY)
            }else{
                Html.fromHtml(agreementText)
            }
        requireView().findViewById<TextView>(R.id.tvReg).paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvFindPwd).paint?.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // By default, tapping the agreement text opens the local dialog. If the agreement link is
        // already known, both the text and the icon are rewired to open WebViewActivity with that
        // url, which replaces this listener.
        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            showRegAgreement()
        }
        if(agreement != null){
            requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", agreement)
                startActivity(intent)
            }
            requireView().findViewById<ImageView>(R.id.ivShowAgreement).setOnClickListener {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", agreement)
                startActivity(intent)
            }
        }
        // Applies any number set before the view was ready.
        setETPhone(this.phone)

    }
    /**
     * Filled by requestData's onNext and null until then. onNext also rewires the click listeners
     * itself, so whichever of initView or the response comes first, the agreement links end up
     * opening the web page.
     */
    internal var agreement:String? = null
    override fun requestData() {
        // The subscription is kept in disposableList from BaseFragment. Failures are ignored and
        // leave the dialog listener in place.
        ApiManager.getInstance().requestH5Url("/api/v1/sysconfig/getRegisterAgreement")
            .compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onFailure(t: ApiException?) {
                }

                override fun onSubscribe(d: Disposable) {
                    disposableList.add(d)
                }

                // Only a response with non-null data changes anything. The listeners capture
                // model.linkContent directly rather than reading the agreement field.
                override fun onNext(t: BaseResponse<CommonModel>) {
                    val model = t.data
                    model?.let {
                        agreement = it.linkContent
                        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
                            val intent = Intent(activity, WebViewActivity::class.java)
                            intent.putExtra("url", model.linkContent)
                            startActivity(intent)
                        }
                        requireView().findViewById<ImageView>(R.id.ivShowAgreement)
                            .setOnClickListener {
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("url", model.linkContent)
                                startActivity(intent)
                            }
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSuccess(t: BaseResponse<CommonModel>?) {
                }

            })
    }

    /**
     * If the fragment is detached, context is null and no dialog is shown.
     */
    private fun showRegAgreement() {
        context?.let {
            RegAgreementDialog(it).show()
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvVerLogin).setOnClickListener {
            gotoVerLogin()
        }
        requireView().findViewById<ImageButton>(R.id.iBtnGoBack).setOnClickListener {
            gotoVerLogin()
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            login()
        }
        // Switching the transformation method toggles between plain and masked password text. The
        // following setSelection keeps the cursor at the end of the text after each switch.
        requireView().findViewById<CheckBox>(R.id.ivShowPwd)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    requireView().findViewById<EditText>(R.id.etInput).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    requireView().findViewById<EditText>(R.id.etInput)
                        .setSelection(requireView().findViewById<EditText>(R.id.etInput).text.length)
                } else {
                    requireView().findViewById<EditText>(R.id.etInput).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    requireView().findViewById<EditText>(R.id.etInput)
                        .setSelection(requireView().findViewById<EditText>(R.id.etInput).text.length)
                }
            }
        // The custom field's own callback also triggers a recheck, alongside the text watcher
        // added below.
        requireView().findViewById<CustomEditText>(R.id.etInputText)?.setSingleCallback(object: SingleCallback<Int,Int> {
            override fun onSingleCallback(first: Int?, second: Int?) {
                checkLoginEnable()
            }
        })
        requireView().findViewById<CustomEditText>(R.id.etInputText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkLoginEnable()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        // Prefills the stored user's username, formatted by decorPhone. Because the watcher is
        // already attached, this setText also runs checkLoginEnable.
        val user = UserManagerUtils.getCurrentUser()
        user?.let {
            requireView().findViewById<CustomEditText>(R.id.etInputText).setText(StringUtils.decorPhone(it.username))
        }
        requireView().findViewById<EditText>(R.id.etInput).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The password counts as empty below six characters. A 5-character input keeps the
                // button disabled, while a 6-character one enables it if the phone is valid; an
                // empty input is caught by the length check as well.
                pwdEmpty = TextUtils.isEmpty(s.toString()) or (s.toString().length < 6)
                checkLoginEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Evaluates the button once so its state matches any prefilled text.
        checkLoginEnable()
        // The listener receives true for register and false for find password. Nothing happens if
        // no listener was set.
        requireView().findViewById<TextView>(R.id.tvReg).setOnClickListener {
            toRegListener?.regOrPwd(true)
        }
        requireView().findViewById<TextView>(R.id.tvFindPwd).setOnClickListener {
            toRegListener?.regOrPwd(false)
        }
    }

    /**
     * Saves the typed number so onResume can restore it, then asks the host to switch fragments
     * and pops the back stack. The cast requires the host to be a VerLoginActivity.
     */
    private fun gotoVerLogin() {
        val etPhone: CustomEditText = requireView().findViewById(R.id.etInputText)
        phone = etPhone.text.toString()
        //通知activiity切换fragment
        (this.activity as VerLoginActivity).backVerCordFrament()
        this.activity?.supportFragmentManager?.popBackStack()
    }

    private fun checkLoginEnable() {

        // Spaces are removed before both the empty check and the validity check, so a spaced
        // display form is validated as digits only.
        phoneEmpty = TextUtils.isEmpty(StringUtils.replaceAllSpace(requireView().findViewById<CustomEditText>(R.id.etInputText).text.toString()))
                .or(!StringUtils.isPhoneNumberValid(StringUtils.replaceAllSpace(requireView().findViewById<CustomEditText>(R.id.etInputText).text.toString())))
        val logb = requireView().findViewById<Button>(R.id.btnLogin)
        // The button is enabled only when both flags are false.
        logb.isEnabled = !(phoneEmpty or pwdEmpty)
    }

    /**
     * The cursor is placed at the length of the trimmed text, so it lands before any trailing
     * spaces.
     */
    private fun setFocus(et: EditText) {
        et.isClickable = true
        et.isFocusable = true
        et.requestFocus()
        val etText = et.text.toString()
        et.setSelection(etText.trim().length)
    }

    /**
     * An invalid number shows a toast and refocuses the phone field, and no request is sent.
     */
    private fun login() {
        val phone: String = requireView().findViewById<CustomEditText>(R.id.etInputText).getInputText()
        if (!StringUtils.isPhoneNumberValid(phone)) {
            ToastUtils.showCenterLongToast("请输入正确的手机号")
            setFocus(requireView().findViewById(R.id.etInputText))
            return
        }
        val pwd: String = requireView().findViewById<EditText>(R.id.etInput).text.toString().trim()
        requestLogin()
    }
    /**
     * Returns without sending anything if the fragment is not attached. Every device value is sent
     * as a string.
     */
    private fun requestLogin() {
        val activity = this.activity ?: return
        val par: HashMap<String, String> = HashMap()

        par["brand"] = Build.BRAND//String, 手机品牌
        par["imei"] = DeviceUtils.ANDROID_ID//String, ANDROID_ID
        par["model"] = Build.MODEL//String, 型号
        par["netMode"] =  NetworkUtils.getNetWorkTypeName(YLBApplication.getInstance()!!) //String, 网络模式

        par["operator"] = (-1).toString()//Long, 哪家运营商
        par["os"] = Build.VERSION.BASE_OS////String, 操作系统
        par["osVersion"] = Build.VERSION.SDK_INT.toString()//String, 操作系统版本
        par["source"] = 0.toString()//Long, 手机来源：android/ios
        par["deviceId"] = PushManger.getInstance().getDeviceId()
        // Phone and password are read from the views again here, and the password is sent
        // untrimmed.
        ApiManager.getInstance()
            .requestLogin(requireView().findViewById<CustomEditText>(R.id.etInputText).getInputText(), requireView().findViewById<EditText>(R.id.etInput).text.toString(), par)
                .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<LoginModel>>() {
                override fun onFailure(t: ApiException?) {
                }

                // Keeps the subscription in the disposable field rather than in disposableList.
                override fun onSubscribe(d: Disposable) {
                    disposable =d
                }

                override fun onSuccess(t: BaseResponse<LoginModel>) {
                    // A response without data is treated as a rejected login, and its message is
                    // posted to the button's UI queue as a toast.
                    if (t.data == null) {
                        val btnlogin = requireView().findViewById<Button>(R.id.btnLogin)
                        btnlogin?.post {
                            ToastUtils.showToastShot(t.msg!!)
                        }
                    } else {
                        //登录成功
                        ApiManager.setAccessToken(t.data!!.token)
                        // The token is given to ApiManager, and the user is stored with username,
                        // realName and token.
                        UserManagerUtils.login(
                            UserModel(
                                t.data!!.username,
                                t.data!!.realName,
                                t.data!!.token
                            )
                        )
                        //隐藏键盘
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // Uses the window token of the currently focused view; with nothing
                        // focused, the token is null.
                        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
                        startActivity(Intent(activity, MainActivity::class.java))

                        // Finishing the host removes the login screen from the back stack, so
                        // pressing back from MainActivity does not return to it.
                        activity.finish()
                    }
                }

                // A network failure only shows a toast, posted through the button like the server
                // message.
                override fun onNetWorkError() {
                    val btnlogin = requireView().findViewById<Button>(R.id.btnLogin)
                    btnlogin?.post {
                        ToastUtils.showToastShot("请检查网络")
                    }
                }

            })

    }
    /**
     * Only request code 99 with result code 101 and a non-null "mobile" extra fills the phone
     * field, then moves focus to the password input.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if((requestCode == 99) and (resultCode == 101) && data!= null){
            data.getStringExtra("mobile")?.let {
                requireView().findViewById<CustomEditText>(R.id.etInputText).setText(StringUtils.decorPhone(it))
                setFocus(requireView().findViewById<EditText>(R.id.etInput))
            }
        }
    }
}
