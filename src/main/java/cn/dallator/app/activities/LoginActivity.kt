/*
 * Hosts the login flow as fragments stacked in flLoginContent, each added once under its own tag
 * and pushed onto the back stack. Account login is shown first. Its listener opens either the
 * register or the reset-password fragment, and the code-login callback passes the phone number to
 * the check-code fragment. The back key pops the stack while more than one entry remains. With
 * only account login left, a second press within two seconds ends the whole process.
 */
package cn.dallator.app.activities

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.AccountLoginFragment
import cn.dallator.app.fragment.CheckVerCodeFragment
import cn.dallator.app.fragment.RegisterFragment
import cn.dallator.app.fragment.ResetPwdFragment
import cn.dallator.app.fragment.VerCodeLoginFragment
import cn.dallator.app.interfaces.RegOrFindPwdListener
import cn.dallator.app.utils.ToastUtils
import kotlin.system.exitProcess

/**
 * @Function : Login Page
 */
class LoginActivity : BaseActivity() {

    // 0 means Account, 1 means verification code
    private var loginMethod = 0

    /**
     * Each fragment is created once per activity and reused; because showFragment skips fragments
     * that are already added, asking for one a second time does nothing.
     */
    private val aLoginFragment = AccountLoginFragment()
    private val cLoginFragment = VerCodeLoginFragment()
    private val cVerCodeFragment = CheckVerCodeFragment()
    private val registerFragment = RegisterFragment()
    private val resetPwdFragment = ResetPwdFragment()

    private val accountTag = "accountTag"
    private val codeTag = "codeTag"
    private val cVCTag = "checkVerCodeTag"
    private val rTag = "registerFragment"
    private val rpTag = "resetPwdFragment"

    /**
     * This reads supportFragmentManager when the activity object is constructed, and all the
     * transactions below use it.
     */
    private val fm: FragmentManager = supportFragmentManager

    private var isExit = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        setLoginMethodTvText()
        aLoginFragment.setToRegisterListener(object : RegOrFindPwdListener {
            override fun regOrPwd(isReg: Boolean) {
                val f = if (isReg) registerFragment else resetPwdFragment
                val tag = if (isReg) rTag else rpTag
                showFragment(f, fm.beginTransaction(), tag)
            }
        })
        // Account login is the first back-stack entry, so a count of 1 means only it remains.
        showFragment(aLoginFragment, fm.beginTransaction(), accountTag)
        // Register and reset both target account login with request code 99, so they can report
        // back to it.
        registerFragment.setTargetFragment(aLoginFragment, 99)
        resetPwdFragment.setTargetFragment(aLoginFragment, 99)
    }

    override fun initListener() {
        cLoginFragment.setCodeSentCallBack(object : VerCodeLoginFragment.CodeSentCallBack {
            override fun codeSent(phone: String) {
                val bundle = Bundle()
                // The check-code fragment reads the phone number from its arguments under
                // "KEY_VER_CODE_PHONE", and the arguments are set before the fragment is shown.
                bundle.putString("KEY_VER_CODE_PHONE", phone)
                cVerCodeFragment.arguments = bundle
                showFragment(cVerCodeFragment, fm.beginTransaction(), cVCTag)
            }
        })
    }


    private fun switchLoginMethod() {
        // When only account login is on the stack, loginMethod is forced to 0, so the toggle below
        // always yields 1 and opens code login. For example, a stale 1 becomes 0 and then 1.
        if (supportFragmentManager.backStackEntryCount == 1) {
            loginMethod = 0
        }
        loginMethod = if (loginMethod == 0) 1 else 0
        setLoginMethodTvText()
        changeCheckFragment()
    }

    private fun setLoginMethodTvText() {}

    private fun changeCheckFragment() {
        when (loginMethod) {
            0 -> {
                // Going back to account login pops the top entry instead of adding a fragment.
                supportFragmentManager.popBackStackImmediate()
            }
            1 -> {
                showFragment(cLoginFragment, fm.beginTransaction(), codeTag)
            }
        }
    }

    private fun showFragment(fragment: Fragment, ft: FragmentTransaction, tag: String) {
        // If the fragment is already added, the transaction passed in is dropped without being
        // committed.
        if (!fragment.isAdded) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right)
            ft.add(R.id.flLoginContent, fragment, tag)
            ft.addToBackStack(tag)
            // commitAllowingStateLoss lets the commit go through after state is saved, but that
            // change can be lost if the activity is later restored.
            ft.commitAllowingStateLoss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The last entry is never popped here, so the container never goes empty; the back key
            // falls through to exitAPP instead.
            if (fm.backStackEntryCount > 1) {
                fm.popBackStack()
            } else {
                exitAPP()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    }

    private fun exitAPP() {
        // The first press sets the flag and shows a toast. A second press before the 2000 ms reset
        // finishes the activity and exitProcess(0) ends the entire process.
        if (isExit) {
            finish()
            exitProcess(0)
        } else {
            isExit = true
            ToastUtils.showCustomToast(R.string.try_again_to_exit)
            Handler().postDelayed({ isExit = false }, 2000)
        }
    }


}
