/*
 * Runs a one-tap phone-number login through the JVerification SDK, started from a single button. A
 * tap first checks whether the current network supports verification. If it does, the handler
 * shows a loading indicator, installs the authorization-page style built by getPortraitConfig, and
 * then calls loginAuth. The style is set before loginAuth is called, so the page it opens uses
 * that style. The SDK reports the outcome to onResult, which stores the code, message and operator
 * in savedLoginState, then hides the loading view and shows the result on the main thread.
 * Authorization-page events are only logged.
 */
package cn.dallator.app.activities

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.ToastUtils
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener
import com.yalantis.ucrop.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OneClickLoginAuth : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_oneclick_login_auth

    override fun initView() {
    }

    /**
     * Bundle keys under which onResult stores the SDK result code, message and operator name.
     */
    val LOGIN_CODE = "login_code"
    val LOGIN_CONTENT = "login_content"
    val LOGIN_OPERATOR = "login_operator"
    /**
     * Starts as an empty Bundle and is replaced with a fresh one on every onResult; earlier
     * results are not merged in.
     */
    var savedLoginState:Bundle = Bundle()
    var TAG :String = "OneClickLoginAuth"
    override fun initListener() {
        findViewById<Button>(R.id.btnOneClickLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // When this is false the click ends with a toast before showLoading, so no loading
                // view is left to dismiss.
                val verifyEnable = JVerificationInterface.checkVerifyEnable(this@OneClickLoginAuth)
                if (!verifyEnable) {
                    ToastUtils.showCustomToast("[2016],msg = 当前网络环境不支持认证");
                    return;
                }
                // Dismissed only inside onResult, so the indicator stays up until the SDK reports
                // a result.
                showLoading()
                //自定义授权页面样式
                JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(false))
                // Passes this activity, the flag true, a result listener and a page-event
                // listener; those two listeners are the only ways results come back from the SDK.
                JVerificationInterface.loginAuth(this@OneClickLoginAuth, true, object : VerifyListener {
                    // The UI work below is posted to Dispatchers.Main rather than done here, so it
                    // runs on the main thread whichever thread the SDK calls back on.
                    override fun onResult(code: Int, content: String?, operator: String?) {
                        Log.d(TAG, "[$code]" + "message=" + content + ", operator=" + operator)
                        var bu = Bundle()
                        bu.putInt(LOGIN_CODE,code)
                        bu.putString(LOGIN_CONTENT,content)
                        bu.putString(LOGIN_OPERATOR,operator)
                        savedLoginState = bu
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissLoadingView()
                            ToastUtils.showToastLong("[$code]" + "message=" + content + ", operator=" + operator)
                        }
                    }
                },object: AuthPageEventListener(){
                    // Page events are only logged; they neither dismiss the loading view nor
                    // change savedLoginState.
                    override fun onEvent(cmd: Int, msg: String) {
                        Log.d(TAG,"[onEvent]. [$cmd]message=$msg")

                    }
                })
            }

        })
    }

    /**
     * Builds the authorization page's look: an image button and three text views added as custom
     * views, plus SDK settings for the background, logo, number, login button, privacy line and
     * slogan. Each click calls this again, so a new config with new views is built every time.
     */
    private fun getPortraitConfig(isDialogMode: Boolean): JVerifyUIConfig {
        val configBuilder = JVerifyUIConfig.Builder()
        val mBtn = ImageView(this)
        mBtn.setImageResource(R.drawable.icon_back_auth_login)
        val mLayoutParamsBack = RelativeLayout.LayoutParams(
            ScreenUtils.dip2px(applicationContext, 10F), ScreenUtils.dip2px(applicationContext, 10F)
        )
        // -1 is RelativeLayout.TRUE, which pins the image to the parent's left edge; with the 20dp
        // left and 35dp top margins it sits in the top-left corner.
        mLayoutParamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)

        // dip2px turns dp into pixels for the screen density; for example, 20dp is about 60px on a
        // density-3.0 screen.
        mLayoutParamsBack.setMargins(ScreenUtils.dip2px(applicationContext, 20F), ScreenUtils.dip2px(applicationContext, 35F), 0, 0)
        mBtn.layoutParams = mLayoutParamsBack

        val title1 = TextView(this)
        title1.text = "蓝鲸"
        title1.setTextColor(this@OneClickLoginAuth.resources.getColor(R.color.color_orange2))
        val mLayoutParams1 = RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        mLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Top margins stack the centered custom views: 81dp for the first title, 104dp for the
        // second and 400dp for the third.
        mLayoutParams1.setMargins(0, ScreenUtils.dip2px(this@OneClickLoginAuth, 81f), 0, 0)
        title1.layoutParams = mLayoutParams1


        val title2 = TextView(this)
        title2.text = "本机号码登录"
        title2.setTextColor(this@OneClickLoginAuth.resources.getColor(R.color.FF333333))
        title2.setTypeface(Typeface.DEFAULT_BOLD) //设置粗体
        title2.textSize =20f
        val mLayoutParams2 = RelativeLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mLayoutParams2.setMargins(0, ScreenUtils.dip2px(this@OneClickLoginAuth, 104f), 0, 0)
        title2.layoutParams = mLayoutParams2

        val title3 = TextView(this)
        title3.text = "更多登录方式>>"
        title3.setTextColor(this@OneClickLoginAuth.resources.getColor(R.color.color_blue_2D))
        title3.textSize =12f
        val mLayoutParams3 = RelativeLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mLayoutParams3.setMargins(0, ScreenUtils.dip2px(this@OneClickLoginAuth, 400f), 0, 0)
        title3.layoutParams = mLayoutParams3

        // The Y offsets in this chain are plain numbers passed to the SDK, unlike the dip2px
        // margins above. Logo 190, number 280, slogan 310 and button 340 keep those items in
        // top-to-bottom order, while the privacy line has its own offset of 170. The last two
        // custom views only show a toast when tapped, as their messages say.
        configBuilder.setAuthBGImgPath("main_bg")
                .setNavColor(Color.TRANSPARENT)
                .setNavText("")
                .setNavTextColor(Color.WHITE)
                .setNavHidden(true)

                .setLogoWidth(60)
                .setLogoHeight(60)
                .setLogoHidden(false)

                .setNumberColor(0xff333333.toInt())
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("onlick_auth_login_btn_bg")
                .setAppPrivacyOne("用户服务协议", "https://www.jiguang.cn/about")
                .setAppPrivacyTwo("隐私政策", "https://www.jiguang.cn/about")
                .setAppPrivacyColor(0xff666667.toInt(), 0xffff6667.toInt())
                .setPrivacyTextSize(10)
                .setPrivacyText("同意", "和", "、", "并授权蓝鲸获得本机号码")
                .setSloganTextColor(0xff999999.toInt())

                .setLogoOffsetY(190)
                .setLogoImgPath("logo_cm")
                .setNumFieldOffsetY(280)
                .setSloganOffsetY(310)
                .setLogBtnOffsetY(340)
                .setNumberSize(18)
                .setPrivacyState(false)
                .setNavTransparent(false)
                .setPrivacyOffsetY(170)
                .addCustomView(title1, false,null)
                .addCustomView(title2, false,  null)
                .addCustomView(title3, false, JVerifyUIClickCallback { i, viewGroup -> ToastUtils.showCustomToast("自定义的按钮1，不会finish授权页") })
                .addCustomView(mBtn, false, JVerifyUIClickCallback { context, view ->
                    Toast.makeText(context, "自定义的按钮2，不会finish授权页", Toast.LENGTH_SHORT).show()
                })
        return configBuilder.build()
    }
}
