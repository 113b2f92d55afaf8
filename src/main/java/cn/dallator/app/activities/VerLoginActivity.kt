/*
 * Runs the login flow as fragments stacked in flLoginContent. It starts on code login, moves to
 * code check once a code is sent, to account login through accountLoginFragment, and from there to
 * register or reset password. showFragment adds each screen once under its tag and pushes it on
 * the back stack. Back pops one level, or on the last entry uses a two-press exit. The phone
 * number is copied between the code and account login fragments when switching or going back.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.AccountLoginFragment
import cn.dallator.app.fragment.CheckVerCodeFragment
import cn.dallator.app.fragment.RegisterFragment
import cn.dallator.app.fragment.ResetPwdFragment
import cn.dallator.app.fragment.VerCodeLoginFragment
import cn.dallator.app.interfaces.RegOrFindPwdListener
import cn.dallator.app.utils.ActivityManager
import cn.dallator.app.utils.ToastUtils
import cn.jiguang.verifysdk.api.JVerificationInterface

class VerLoginActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * 输入账号密码登录页
     */
    private val accountTag = "accountTag"
    private val codeTag = "codeTag"
    private val cVCTag = "checkVerCodeTag"
    private val rTag = "registerFragment"
    private val rpTag = "resetPwdFragment"
    /**
     * One instance per screen is reused for the life of the activity, and since showFragment skips
     * added fragments, each can sit on the stack at most once.
     */
    private val aLoginFragment = AccountLoginFragment()
    private val cLoginFragment = VerCodeLoginFragment()
    private val cVerCodeFragment = CheckVerCodeFragment()
    private val registerFragment = RegisterFragment()
    private val resetPwdFragment = ResetPwdFragment()
    private val fm = supportFragmentManager

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun initView() {
        ActivityManager.finishActivityByClassName(this::class.java.name)
        JVerificationInterface.dismissLoginAuthActivity()


        // isReg picks both the fragment and its tag: true gives register, false gives reset
        // password.
        aLoginFragment.setToRegisterListener(object : RegOrFindPwdListener {
            override fun regOrPwd(isReg: Boolean) {
                showFragment(
                        if (isReg) registerFragment else resetPwdFragment,
                        fm.beginTransaction(), if (isReg) rTag else rpTag
                )
            }
        })

        // Code login is the first stack entry, so the count is 1 while it shows alone; onKeyDown
        // relies on this.
        showFragment(cLoginFragment, fm.beginTransaction(), codeTag)

        // Both fragments target aLoginFragment with request code 99, so their results go to
        // account login.
        registerFragment.setTargetFragment(aLoginFragment, 99)
        resetPwdFragment.setTargetFragment(aLoginFragment, 99)
    }

    override fun initListener() {

        cLoginFragment.setCodeSentCallBack(object : VerCodeLoginFragment.CodeSentCallBack {
            override fun codeSent(phone: String) {
                // The phone goes to the code-check fragment under KEY_VER_CODE_PHONE before it is
                // shown.
                val bundle = Bundle()
                bundle.putString("KEY_VER_CODE_PHONE", phone)
                cVerCodeFragment.arguments = bundle
                //切换输入验证码界面
                showFragment(cVerCodeFragment, fm.beginTransaction(), cVCTag)
            }
        })
    }

    fun accountLoginFragment() {
        aLoginFragment.setETPhone(cLoginFragment.phone)
        showFragment(aLoginFragment, fm.beginTransaction(), accountTag)
    }

    fun backVerCordFrament() {
        cLoginFragment.setETPhone(aLoginFragment.phone)
    }

    private fun showFragment(fragment: Fragment, ft: FragmentTransaction, tag: String) {
        // For an already added fragment the passed transaction is never committed, so nothing
        // changes.
        if (!fragment.isAdded) {
            ft.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_in_right,
                    R.anim.slide_out_left, R.anim.slide_out_right
            )
            ft.add(R.id.flLoginContent, fragment, tag).addToBackStack(tag)
            // commitAllowingStateLoss also commits after the state is saved; the change may then
            // be lost on restore.
            ft.commitAllowingStateLoss()
        }
    }

    //重写返回键 方法
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // More than one entry means a screen sits above code login; popping it returns one
            // level and copies the code-login phone into account login.
            if (fm.backStackEntryCount > 1) {
                fm.popBackStack()
                aLoginFragment.setETPhone(cLoginFragment.phone)
            } else {
                exitAPP()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    //退出app
    private var isExit = false
    /**
     * The first back press sets isExit and shows a toast; a second press within 2000 ms finishes
     * all activities, and after that delay the flag resets.
     */
    private fun exitAPP() {
        if (!isExit) {
            isExit = true
            ToastUtils.showCustomToast(R.string.try_again_to_exit)
            Handler().postDelayed({ isExit = false }, 2000)
        } else {
            ActivityManager.finishAll()
        }
    }
}
