/*
 * Serves as the entry screen: it saves the data of any push notification it was opened with,
 * requests runtime permissions, then starts SDKs and sends the user to the right screen. Control
 * runs from initView to requestCPermissions, and then from getPermissions_2 to startAPP. After a
 * one-second delay, startAPP opens MainActivity for a logged-in user or calls toAuthLogin.
 * toAuthLogin shows the one-tap login page built by getPortraitConfig and stores each result in
 * savedLoginState, which onResume checks. A success code passes the token to requestAuthLogin,
 * which exchanges it with the server, saves the user and opens MainActivity.
 */
package cn.dallator.app.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.push.PushManger
import cn.dallator.app.utils.BuglyUtils
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.NetworkUtils
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener
import com.alibaba.sdk.android.push.popup.PopupNotifyClick
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener
import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import com.mob.MobSDK
import com.mob.OperationCallback
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.GsonUtils
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.LoginModel
import com.dalvovex.networkapi.api.model.UserModel
import com.yalantis.ucrop.util.ScreenUtils
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap

class SplashActivity : BaseActivity() {
    val TAG = SplashActivity::class.java.simpleName
    /**
     * Bundle keys under which toAuthLogin stores each verification result; only LOGIN_CODE is read
     * back, in initLoginResult.
     */
    val LOGIN_CODE = "login_code"
    val LOGIN_CONTENT = "login_content"
    val LOGIN_OPERATOR = "login_operator"
    /**
     * Default returned by getInt when no code is stored, so initLoginResult does nothing before
     * the first verification result arrives.
     */
    private val LOGIN_CODE_UNSET = -1562
    /**
     * Latest one-tap result, empty at first and replaced (not merged) by every onResult callback;
     * it is only read in onResume, so a result takes effect at the next resume.
     */
    private var savedLoginState: Bundle = Bundle()
    /**
     * Handle to the startup coroutine; it stays null until startAPP runs, hence the safe call in
     * onDestroy.
     */
    private var startJob: Job? = null

    /**
     * Passes the launching intent to PopupNotifyClick with a listener that persists the
     * notification data in shared preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val onPopupNotifyClickListener: PopupNotifyClickListener =
            object : PopupNotifyClickListener {
                override fun onSysNoticeOpened(
                    title: String,
                    content: String,
                    extras: Map<String?, String?>?
                ) {
                    Log.d(
                        "MyMessageReceiver",
                        "Receive notification, title: " + title + ", content: " + content + ", extraMap: " + extras
                    )

                    // Only a notification with both a title and content counts. has_notification
                    // is set even without extras, but push_ext_data is written only for a
                    // non-empty map, so any earlier value is left in place otherwise.
                    if (title.isNotEmpty() && content.isNotEmpty()) {
                        //只有在有通知的情况下 ，保存一份有通知过的信息
                        SharedPreferencesUtils.getInstance().put("has_notification", true)
                        if (extras != null && !extras.isEmpty()) {
                            // The extras map is stored as a JSON string; a one-entry map becomes
                            // {"k":"v"}.
                            SharedPreferencesUtils.getInstance()
                                .put("push_ext_data", GsonUtils.gson.toJson(extras))
                        }
                    }
                }
            }
        val popupNotifyClick = PopupNotifyClick(onPopupNotifyClickListener)
        popupNotifyClick.onCreate(this, intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Sets the API UUID from the application context first, then hands these six permissions to
     * setPermissions before the base request runs.
     */
    override fun requestCPermissions() {
        YLBApplication.getInstance()?.applicationContext?.let { ApiManager.instance.setUUID(it) }
        setPermissions(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS
            )
        )
        super.requestCPermissions()
    }

    /**
     * Only starts the permission flow; nothing else in the view is set up here.
     */
    override fun initView() {
        requestCPermissions()
    }

    /**
     * Reports policy consent as granted. The callback only logs, and startAPP runs at once without
     * waiting for onComplete or onFailure.
     */
    override fun getPermissions_2() {
        MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void?>() {
            override fun onComplete(result: Void?) {
                Log.i(TAG, "onComplete: 成功")
            }

            override fun onFailure(throwable: Throwable) {
                Log.i(TAG, "onFailure: " + throwable.message)
            }
        })
        startAPP()
    }

    /**
     * Sets up crash reporting and the speech SDK off the main thread and calls
     * SharedPreferencesUtils.getInstance() so the instance exists. It then waits, restores the
     * current user's token (null when there is none) into ApiManager, and routes.
     */
    private fun startAPP() {
        // This runs in GlobalScope on a background dispatcher and is cancelled when this activity
        // is destroyed.
        startJob = GlobalScope.launch {
            BuglyUtils.ourInstance.init(application)
            YLBApplication.getInstance()?.let {
                BaiduASRUtilsNew.init(it)
            }
            SharedPreferencesUtils.getInstance()
            // A fixed one-second pause; delay is cancellable, so cancelling startJob here stops
            // the coroutine before any navigation.
            delay(1000)
            ApiManager.setAccessToken(UserManagerUtils.getCurrentUser()?.token)
            // Starting activities must happen on the main thread, hence the switch; a logged-in
            // user skips one-tap login entirely.
            withContext(Dispatchers.Main) {
                if (UserManagerUtils.isLogin()) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                } else {
                    toAuthLogin()
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancels before super so a pending delay or withContext block cannot start an activity
        // from a destroyed one.
        startJob?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the stored verification result every time the activity comes back to the front.
        initLoginResult(savedLoginState)
    }

    /**
     * Only code 6002 leads anywhere: it opens VerLoginActivity and finishes this screen. The unset
     * default and every other code, including 6000, are ignored here; 6000 is handled directly in
     * onResult.
     */
    private fun initLoginResult(loginState: Bundle) {
        val code = loginState.getInt(LOGIN_CODE, LOGIN_CODE_UNSET)
        if (code == 6002) {
            startActivity(Intent(this@SplashActivity, VerLoginActivity::class.java))
            finish()
        }
    }

    private fun toAuthLogin() {
        // If one-tap verification is unavailable, falls back to VerLoginActivity and finishes
        // without showing the loading view.
        val verifyEnable = JVerificationInterface.checkVerifyEnable(this@SplashActivity)
        if (!verifyEnable) {
            startActivity(Intent(this@SplashActivity, VerLoginActivity::class.java))
            finish()
            return
        }
        // Loading stays visible until onResult, which posts its dismissal to the main dispatcher.
        showLoading()
        val config: JVerifyUIConfig = getPortraitConfig(false)
        JVerificationInterface.setCustomUIWithConfig(config)
        JVerificationInterface.loginAuth(this@SplashActivity, false, object : VerifyListener {
            override fun onResult(code: Int, content: String?, operator: String?) {
                Log.d(TAG, "[$code]message=$content, operator=$operator")
                val loginState = Bundle()
                loginState.putInt(LOGIN_CODE, code)
                loginState.putString(LOGIN_CONTENT, content)
                loginState.putString(LOGIN_OPERATOR, operator)
                // Every result, success or failure, replaces savedLoginState. For example, a 6002
                // result is acted on at the next onResume, which opens VerLoginActivity.
                savedLoginState = loginState
                GlobalScope.launch(Dispatchers.Main) {
                    dismissLoadingView()
                }
                // Only 6000 continues: content is then passed as the login token to
                // requestAuthLogin, and any other code ends here.
                when (code) {
                    6000 -> {//"请求成功 code=6000
                        requestAuthLogin(content)
                    }
                    else -> {
                    }
                }
            }
        }, object :
            AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String?) {
                Log.d(TAG, "[onEvent]. [$cmd]message=$msg")
            }
        })
    }

    /**
     * Builds the one-tap page. A back arrow and three text views are created with RelativeLayout
     * params and attached through addCustomView, and the SDK settings and offsets are chained on
     * the builder.
     */
    private fun getPortraitConfig(isDialogMode: Boolean): JVerifyUIConfig {
        val configBuilder = JVerifyUIConfig.Builder()
        val mBtn = ImageView(this)
        mBtn.setImageResource(R.drawable.icon_back_auth_login)
        // The back arrow is 10 by 10 dp, pinned left with a 20 dp left margin and a 35 dp top
        // margin; dip2px converts dp to pixels for the current screen density.
        val mLayoutParamsBack = RelativeLayout.LayoutParams(
            ScreenUtils.dip2px(
                applicationContext,
                10f
            ), ScreenUtils.dip2px(applicationContext, 10f)
        )
        mLayoutParamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        mLayoutParamsBack.setMargins(
            ScreenUtils.dip2px(
                applicationContext,
                20f
            ),
            ScreenUtils.dip2px(
                applicationContext, 35f
            ),
            0,
            0
        )
        mBtn.layoutParams = mLayoutParamsBack

        val title1 = TextView(this)
        title1.text = "云呱呱"
        title1.setTextColor(resources.getColor(R.color.color_orange2))
        val mLayoutParams1 =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        mLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL) // 居中显示
        // The three titles are stacked by top margin within the parent: title1 at 81 dp, title2 at
        // 104 dp and title3 at 400 dp, all centered horizontally.
        mLayoutParams1.setMargins(0, ScreenUtils.dip2px(this@SplashActivity, 81f), 0, 0)
        title1.layoutParams = mLayoutParams1

        val title2 = TextView(this)
        title2.text = "本机号码登录"
        title2.setTextColor(resources.getColor(R.color.FF333333))
        title2.typeface = Typeface.DEFAULT_BOLD
        title2.textSize = 20f
        val mLayoutParams2 =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        mLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL) // 居中显示
        mLayoutParams2.setMargins(0, ScreenUtils.dip2px(this@SplashActivity, 104f), 0, 0)
        title2.layoutParams = mLayoutParams2

        val title3 = TextView(this)
        title3.text = "更多登录方式>>"
        title3.setTextColor(resources.getColor(R.color.color_blue_2D))
        title3.textSize = 12f
        val mLayoutParams3 =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        mLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL) // 居中显示
        mLayoutParams3.setMargins(0, ScreenUtils.dip2px(this@SplashActivity, 400f), 0, 0)
        title3.layoutParams = mLayoutParams3

        // The page's vertical offsets are set further down: logo 190, number field 280, slogan
        // 310, login button 340 and privacy text 170.
        configBuilder.setAuthBGImgPath("main_bg") //背景图
            .setNavColor(0) //导航栏颜色
            .setNavText("") //导航栏标题
            .setNavTextColor(Color.WHITE) //导航栏标题颜色
            .setNavHidden(true)
            .setLogoWidth(60) //logo宽度
            .setLogoHeight(60) //logo高度
            .setLogoHidden(false) //是否隐藏logo
            .setNumberColor(-0xcccccd) //手机号码字体颜色
            .setLogBtnText("一键登录") //登录按钮文字
            .setLogBtnTextColor(Color.WHITE) //登录按钮文字颜色
            .setLogBtnImgPath("onlick_auth_login_btn_bg") //登录按钮图片
            .setAppPrivacyOne("用户服务协议", "https://www.jiguang.cn/about")
            .setAppPrivacyTwo("隐私政策", "https://www.jiguang.cn/about")
            .setAppPrivacyColor(-0x999999, -0x9999) //设置默认文字和协议文字颜色
            .setPrivacyTextSize(10)
            .setPrivacyText("同意", "和", "、", "并授权云呱呱获得本机号码")
            .setSloganTextColor(-0x666667)
            .setLogoOffsetY(190)
            .setLogoImgPath("logo_cm")
            .setNumFieldOffsetY(280)
            .setSloganOffsetY(310)
            .setLogBtnOffsetY(340)
            .setNumberSize(18) //设置手机号码字体大小
            .setPrivacyState(true) //设置隐私条款默认状态，协议勾选框默认选中状态
            .setNavTransparent(false)
            .setPrivacyOffsetY(170) //设置隐私条协议y偏移.
            .addCustomView(
                title1,
                false,
                null
            )
            .addCustomView(title2, false, null)
            .addCustomView(
                title3,
                false,
                JVerifyUIClickCallback { context: Context, view: View ->
                    startActivity(
                        Intent(
                            this@SplashActivity,
                            VerLoginActivity::class.java
                        )
                    )
                })
            .addCustomView(
                mBtn,
                false,
                JVerifyUIClickCallback { context: Context, view: View ->
                    startActivity(
                        Intent(
                            this@SplashActivity,
                            VerLoginActivity::class.java
                        )
                    )
                })
        // Clicks on title3 and the back arrow open VerLoginActivity, but neither finishes this
        // activity nor dismisses the SDK page.
        return configBuilder.build()
    }

    /**
     * Sends the one-tap token with device details to the server. Only a successful response that
     * carries data logs the user in; every other outcome ends with a toast or nothing, and the
     * loading view is dismissed in every callback.
     */
    fun requestAuthLogin(loginToken: String?) {
        showLoading()

        // Captured because inside the subscriber object, this refers to the subscriber, not the
        // activity.
        val splash = this

        val params = HashMap<String, String>()
        params["brand"] = Build.BRAND
        params["imei"] = DeviceUtils.ANDROID_ID
        params["model"] = Build.MODEL
        // Throws NullPointerException when the application instance is missing, so the request is
        // not sent in that case.
        params["netMode"] =
            NetworkUtils.getNetWorkTypeName(
                YLBApplication.getInstance()
                    ?: throw NullPointerException()
            )
        params["os"] = Build.VERSION.BASE_OS
        params["osVersion"] = Build.VERSION.SDK_INT.toString()
        params["source"] = "0"
        params["deviceId"] = PushManger.instance.getDeviceId()
        ApiManager.instance
            .requestAuthLogin(loginToken, params)
            .compose(SchedulersUtil.applyApiSchedulers<BaseResponse<LoginModel>>())
            .subscribe(object : ApiSubscriber<BaseResponse<LoginModel>?>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // There are three outcomes. A failed response shows msg through a post on et1, and
                // nothing appears if et1 is not found. A success without data shows msg directly.
                // A null msg shows nothing in either error case.
                override fun onSuccess(response: BaseResponse<LoginModel>?) {
                    dismissLoadingView()
                    if (!response?.isSuccess!!) {
                        val msg = response.msg
                        if (msg != null) {
                            findViewById<EditText>(R.id.et1)?.post {
                                ToastUtils.showToastShot(msg)
                            }
                        }
                    } else if (response.data == null) {
                        val msg = response.msg
                        if (msg != null) {
                            ToastUtils.showToastShot(msg)
                        }
                    } else {
                        val login = response.data!!
                        // The token is set on ApiManager before UserManagerUtils.login, and
                        // UserModel takes username, realName and token in that order.
                        ApiManager.setAccessToken(login.token)
                        UserManagerUtils.login(
                            UserModel(
                                login.username,
                                login.realName,
                                login.token
                            )
                        )
                        startActivity(
                            Intent(
                                splash,
                                MainActivity::class.java
                            )
                        )
                        // The SDK login page is closed explicitly after MainActivity starts, and
                        // then this activity finishes.
                        JVerificationInterface.dismissLoginAuthActivity();
                        finish()
                    }
                }

                // Server errors and network errors both dismiss loading and show a fixed message;
                // the SDK login page is not dismissed on these paths.
                override fun onFailure(t: ApiException?) {
                    dismissLoadingView()
                    ToastUtils.showCustomToast("一键登录失败")
                }

                override fun onNetWorkError() {
                    dismissLoadingView()
                    ToastUtils.showCustomToast("网络链接失败")
                }
            })
    }
}
