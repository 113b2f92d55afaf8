/*
 * Runs the step of phone login where the user types a verification code into five digit fields and
 * is logged in with it. On each resume the phone number is read from the arguments, shown masked,
 * the first field gets focus and a resend countdown starts. Each non-empty edit calls
 * checkVerCode, which moves focus to the first empty field, or, once all five are filled, joins
 * them and sends the login request with device details. A successful login stores the token and
 * user, opens MainActivity and finishes the host activity. Both requests store their subscription
 * in the shared disposable, which onDestroy disposes.
 */
package cn.dallator.app.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.dallator.app.YLBApplication
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.push.PushManger
import cn.dallator.app.utils.CountDownTimerUtils
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.NetworkUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.pelvira.app.R
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.LoginModel
import com.dalvovex.networkapi.api.model.UserModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_check_ver_code.*

class CheckVerCodeFragment : BaseFragment() {

	/** 电话号码 */
	private var phone: String? = null
	// Built only in onResume, so onPause and a successful resend depend on onResume having run
	// first.
	private lateinit var timerUtils: CountDownTimerUtils


	override fun getLayoutId(): Int {
		return cn.dallator.app.R.layout.fragment_check_ver_code
	}

	// Runs on every return to the fragment, so the phone and its hint text are read again each
	// time.
	override fun onResume() {
		super.onResume()
		arguments?.run {
			getString("KEY_VER_CODE_PHONE")?.let {
				phone = it
				// 设置提示文案
				val tmp = context!!.resources.getString(cn.dallator.app.R.string.sent_ver_code_to)
				tvRecPhone.text = String.format(tmp, StringUtils.decorPhone(it))
			}
		}
		// 设置焦点
		setFocus(et1)
		// A new timer is made on each resume, so the countdown starts over after the screen comes
		// back.
		timerUtils = CountDownTimerUtils(tvReSendVc)
		timerUtils.start()
	}

	override fun onPause() {
		super.onPause()
		// Stops the countdown while the fragment is not in front.
		timerUtils.cancel()
	}

	override fun initView() {
		// Each field accepts only the characters 0 to 9.
		et1.keyListener = DigitsKeyListener.getInstance("0123456789")
		et2.keyListener = DigitsKeyListener.getInstance("0123456789")
		et3.keyListener = DigitsKeyListener.getInstance("0123456789")
		et4.keyListener = DigitsKeyListener.getInstance("0123456789")
		et5.keyListener = DigitsKeyListener.getInstance("0123456789")
		tvReSendVc.setOnClickListener {
			// phone!! throws if the arguments carried no phone.
			requestSendLoginVerCode(phone!!)
		}
	}

	private fun requestSendLoginVerCode(phone: String){
		activity?.run {
			ApiManager.getInstance().requestSendLoginVerCode(phone)
				.compose(SchedulersUtil.applyApiSchedulers())
				.subscribe(object : ApiSubscriber<BaseResponse<String>>(){
					override fun onFailure(t: ApiException) {
						t.message?.let {
							// Posting through the view means the toast is skipped when the view is
							// gone.
							this@CheckVerCodeFragment.tvAgreement?.post {
								ToastUtils.showToastShot(it)
							}
						}
					}
					override fun onSubscribe(d: Disposable) {
						// Only the latest subscription is kept, for onDestroy to dispose.
						this@CheckVerCodeFragment.disposable = d
					}

					override fun onSuccess(t: BaseResponse<String>) {
						if(t.isSuccess){
							ToastUtils.showCustomToast(cn.dallator.app.R.string.ver_code_sent)
							t.data?.let {
								ToastUtils.showCustomToast(it)
							}
							// The countdown restarts only when the server reports success.
							timerUtils.start()
						}else{
							t.msg?.let {
								this@CheckVerCodeFragment.tvAgreement?.post {
									ToastUtils.showToastShot(it)
								}
							}
						}
					}

					override fun onNetWorkError() {
						this@CheckVerCodeFragment.tvAgreement?.post {
							ToastUtils.showToastShot("请检查网络")
						}
					}
				})
		}
	}
	override fun requestData() {

	}

	override fun initListener() {
		addTextChangeListener(et1)
		addTextChangeListener(et2)
		addTextChangeListener(et3)
		addTextChangeListener(et4)
		addTextChangeListener(et5)
		et2.setOnKeyListener(onKeyListener)
		et3.setOnKeyListener(onKeyListener)
		et4.setOnKeyListener(onKeyListener)
		et5.setOnKeyListener(onKeyListener)
	}

	private fun addTextChangeListener(et:EditText) {
		et.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				// Clearing a field does not trigger a check; only text being entered does.
				if (!TextUtils.isEmpty(s.toString())) {
					checkVerCode()
				}
			}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		})
	}

	// 校验验证码
	private fun checkVerCode(){
		// Fields are checked in order, and the first empty one gets focus, so entering a digit in
		// et1 while et2 is empty moves focus to et2.
		val vc1 = et1.text.toString().trim()
		if(TextUtils.isEmpty(vc1)) {
			setFocus(et1)
			return
		}
		val vc2 = et2.text.toString().trim()
		if(TextUtils.isEmpty(vc2)) {
			setFocus(et2)
			return
		}
		val vc3 = et3.text.toString().trim()
		if(TextUtils.isEmpty(vc3)) {
			setFocus(et3)
			return
		}
		val vc4 = et4.text.toString().trim()
		if(TextUtils.isEmpty(vc4)) {
			setFocus(et4)
			return
		}
		// When this last field is filled too, the five trimmed values are joined in field order,
		// so 1, 2, 3, 4, 5 becomes "12345".
		val vc5 = et5.text.toString().trim()
		if(TextUtils.isEmpty(vc5)) {
			setFocus(et5)
			return
		}
		// 验证码登录
		requestVerCode(vc1+vc2+vc3+vc4+vc5)
	}

	// 验证码登录
	private fun requestVerCode(verCode: String) {
		activity?.run {

			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			// Hides the keyboard before the login request goes out.
			imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)

			// The device details are sent as strings together with the phone and code.
			val requestMap = HashMap<String, String>()
			requestMap["brand"] = Build.BRAND	// 品牌
			requestMap["imei"] = DeviceUtils.ANDROID_ID	//  手机唯一标识
			requestMap["model"] = Build.MODEL	// 型号
			// The !! throws if the application instance is null.
			requestMap["netMode"] = NetworkUtils.getNetWorkTypeName(YLBApplication.getInstance()!!)	// 网络
			requestMap["operator"] = (-1).toString()	// 运营商
			requestMap["os"] = Build.VERSION.BASE_OS	// 系统名称
			requestMap["osVersion"] = Build.VERSION.SDK_INT.toString()	// 系统版本
			requestMap["source"] = 0.toString()	// 设备类型
			requestMap["deviceId"] = PushManger.getInstance().getDeviceId()	//  推送返回的token
			ApiManager.getInstance().requestLoginVerCode(phone!!, verCode, requestMap)
				.compose(SchedulersUtil.applyApiSchedulers())
				.subscribe(object : ApiSubscriber<BaseResponse<LoginModel>>(){
					override fun onFailure(t: ApiException) {
						t.message?.let {
							this@CheckVerCodeFragment.et1?.post {
								ToastUtils.showToastShot(it)
							}
						}
					}
					override fun onSubscribe(d: Disposable) {
						this@CheckVerCodeFragment.disposable = d
					}
					override fun onSuccess(t: BaseResponse<LoginModel>) {
						if(t.isSuccess){ // login success, save token
							if(t.data != null){
								// The token is set on ApiManager before the user is saved locally.
								ApiManager.setAccessToken(t.data!!.token)
								// Falls back to the phone number when the server returns no
								// username.
								val username = if(t.data!!.username != null) t.data!!.username else phone!!
								val nickname = t.data!!.realName
								val token = t.data!!.token
								UserManagerUtils.login(
                                    UserModel(
                                        username,
                                        nickname,
                                        token
                                    )
								)
								this@CheckVerCodeFragment.startActivity(Intent(this@run, MainActivity::class.java))
								// finish() closes the host activity, so Back from MainActivity
								// does not return to the code screen.
								finish()
							}else {
								// Success without data shows the message directly instead of
								// posting it through a view.
								t.msg?.let {
									ToastUtils.showToastShot(it)
								}
							}
						}else{
							t.msg?.let {
								this@CheckVerCodeFragment.et1?.post {
									ToastUtils.showToastShot(it)
								}
							}
						}
					}

					override fun onNetWorkError() {
						this@CheckVerCodeFragment.et1?.post {
							ToastUtils.showToastShot("请检查网络")
						}
					}
				})
		}
	}

	// Puts the cursor after the field's trimmed text and opens the keyboard; context!! throws if
	// the fragment is detached.
	private fun setFocus(et:EditText){
		et.apply {
			isClickable = true
			isFocusable = true
			requestFocus()
			setSelection(text.toString().trim().length)
		}
		val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.showSoftInput(et, 0)
	}

	// Handles the delete key for et2 to et5. If the field is already empty, focus moves to the
	// field before it and that field is cleared. For example, delete in an empty et3 clears et2
	// and focuses it.
	private val onKeyListener = View.OnKeyListener { v, keyCode, event ->
		if(event != null && event.action == KeyEvent.ACTION_DOWN){
			if(KeyEvent.KEYCODE_DEL == keyCode){
				when(v?.id){
					R.id.et5 -> {
						if(TextUtils.isEmpty(et5.text.toString())){
							et4.requestFocus()
							et4.setText("")
						}else{
							return@OnKeyListener false
						}
					}
					R.id.et4 ->{
						if(TextUtils.isEmpty(et4.text.toString())){
							et3.requestFocus()
							// Setting "" fires the text watcher, but empty text skips the check.
							et3.setText("")
						}else{
							return@OnKeyListener false
						}
					}
					R.id.et3 ->{
						if(TextUtils.isEmpty(et3.text.toString())){
							et2.requestFocus()
							et2.setText("")
						}else{
							return@OnKeyListener false
						}
					}
					R.id.et2 ->{
						if(TextUtils.isEmpty(et2.text.toString())){
							et1.requestFocus()
							et1.setText("")
						}else{
							return@OnKeyListener false
						}
					}
				}
			}
		}
		// Every path returns false, so the key event is never consumed and the field still handles
		// the delete itself.
		false
	}

	override fun onDestroy() {
		super.onDestroy()
		// Disposes only the most recently stored request.
		disposable?.dispose()
	}
}
