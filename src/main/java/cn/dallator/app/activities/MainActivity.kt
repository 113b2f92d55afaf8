/*
 * Hosts the two main tabs, checks for a newer app version and handles the double-back exit.
 * initView runs the version check, binds the current username to the push service, sizes the tab
 * icons and replays a stored notification. initListener then shows the home tab and wires the
 * radio group, so each tab switch hides the old fragment and shows the new one in one transaction.
 * currentFragmentPosition records the visible tab so that showFragment knows which fragment to
 * hide. A LoginOutEvent delivered on the main thread finishes the activity.
 */
package cn.dallator.app.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.HomeFragment
import cn.dallator.app.fragment.MineFragment
import cn.dallator.app.push.PushManger
import cn.dallator.app.utils.BuglyUtils
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.dallator.app.widget.dialog.HomeRecPopupWindows

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.VersionModel
import com.dalvovex.networkapi.event.LoginOutEvent

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.system.exitProcess

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared two seconds later by exitAPP; a second press inside
     * that window ends the process.
     */
    private var isExit: Boolean = false
    /**
     * Created on the first call to showHomeRecPopupWindows and reused after that; onKeyDown checks
     * it so that back closes the popup.
     */
    private var homeRecPopupWindows: HomeRecPopupWindows? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginOutEvent){
        finish()
    }


    /**
     * -1 means no tab has been shown yet, so showFragment skips hiding; after that it holds 0 for
     * home or 1 for mine.
     */
    private var currentFragmentPosition = -1
    private val homeFragment: HomeFragment = HomeFragment()
    private val mineFragment: MineFragment = MineFragment()

    override fun initView() {
        checkVersion()
        // The !! throws if no current user is stored, so this activity expects a logged-in user.
        PushManger.getInstance().bindAccount(UserManagerUtils.getCurrentUser()!!.username)
        var drawableTop: Drawable? = null
        resources?.apply {
            drawableTop=getDrawable(R.drawable.button_home_selector, null)
            // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized to
            // dip_24 square before it is placed above the text.
            drawableTop?.setBounds(0,0,getDimension(R.dimen.dip_24).toInt(),getDimension(R.dimen.dip_24).toInt())
        }
        rBtnHome.setCompoundDrawables(null,drawableTop,null,null)
        resources?.apply {
            drawableTop=getDrawable(R.drawable.button_mini_selector, null)
            drawableTop?.setBounds(0,0,getDimension(R.dimen.dip_24).toInt(),getDimension(R.dimen.dip_24).toInt())
        }
        rBtnMine.setCompoundDrawables(null,drawableTop,null,null)
        // Posting defers the upgrade check to a later pass of the main thread, after initView has
        // returned.
        window.decorView.post {
            BuglyUtils.ourInstance.checkUpgrade(false,false)
        }
        val hasNotification = SharedPreferencesUtils.getInstance().getValue("has_notification", 3) as Boolean

        if (hasNotification) {
            // The flag is cleared before the stored extra data is used, so a pending notification
            // is opened only once.
            SharedPreferencesUtils.getInstance().put("has_notification", false)
            val extraMap = SharedPreferencesUtils.getInstance().getValue("push_ext_data", 5).toString()
            PushManger.getInstance().startAcWithExtra(extraMap)
        }
    }

    fun showRedCircle(isShow: Boolean) {
        if (isShow){
            ivRedCircle.visibility = View.VISIBLE
            // Places the dot right of the tab's centre. For a 90px-wide button at x=0 it lands at
            // x=50, and y sits a fifth of the button height below the radio group's top.
            ivRedCircle.x = (rBtnMine.x + rBtnMine.width/1.8).toFloat()
            ivRedCircle.y = radioGroup.y + rBtnMine.height/5
        }else{
            ivRedCircle.visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // A new intent always switches to the mine tab; checking the button fires the radio
            // group listener, which swaps the fragment.
            if (!rBtnMine.isChecked){
                rBtnMine.isChecked = true
            }
        }
    }


    override fun initListener() {
        // Shows the home tab directly, before the listener is attached, so the first screen does
        // not depend on a check event.
        changeCheckFragment(0)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId) {
                    R.id.rBtnHome -> {
                        changeCheckFragment(0)
                    }
                    R.id.rBtnMine -> {
                        changeCheckFragment(1)
                    }
                }
            }
        })

        rBtnRec.setOnClickListener {
            requestCPermissions()
        }
    }

    /**
     * This override only opens the recommendation popup.
     */
    override fun getPermissions_2() {
        showHomeRecPopupWindows()
    }

    private fun showHomeRecPopupWindows() {
        if (homeRecPopupWindows == null) {
            homeRecPopupWindows = HomeRecPopupWindows(this)
        }
        if (homeRecPopupWindows != null) {
            homeRecPopupWindows?.showPopupWindow(window.decorView)
        }
    }

    /**
     *功能描述：根据position切换fragment
     *传入参数：index
     **/
    private fun changeCheckFragment(index: Int) {
        when(index) {
            0 -> {
                val homeFragment = homeFragment
                showFragment(homeFragment, supportFragmentManager.beginTransaction())
            }
            else -> {
                val mineFragment = mineFragment
                showFragment(mineFragment, supportFragmentManager.beginTransaction())
            }
        }
        // Updated only after the transaction, so showFragment still sees the previous index when
        // it picks the fragment to hide.
        currentFragmentPosition = index
    }

    /**
     *功能描述：增加或出显fragment
     *传入参数：fragment
     **/
    private fun showFragment(fragment: Fragment, ft: FragmentTransaction) {
        // The hide and the add or show go into the same transaction, so the switch is applied in a
        // single commit.
        if (currentFragmentPosition != -1) {
            val hideFragment = hideFragment()
            hideFragment?.let { ft.hide(it) }
        }
        if (!fragment.isAdded) {
            // The first show adds the fragment to fragmentContain; later switches only show it
            // again, which keeps its view and state alive between tabs.
            ft.add(R.id.fragmentContain, fragment).commitAllowingStateLoss()
        } else {
            ft.show(fragment)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     *功能描述：隐藏当前fragment
     *传入参数：
     **/
    private fun hideFragment(): Fragment? {
        // Any other index, including -1, gives null, so nothing is hidden.
        return when(currentFragmentPosition) {
            0 -> {
                homeFragment
            }
            1 -> {
                mineFragment
            }
            else -> null
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // This local value is the return result and is separate from the isExit field used by
        // exitAPP. Back with the popup open only closes it and consumes the key; other keys are
        // passed to super.
        val isExit = when (keyCode) {
            // When the popup was never created or is not showing, back goes to exitAPP and returns
            // false.
            KeyEvent.KEYCODE_BACK -> homeRecPopupWindows?.run {
                if (isShowPopup()) {
                    homeRecPopupWindows?.dismissPopupWindows()
                    true
                } else {
                    exitAPP()
                    false
                }
            } ?: exitAPP().run { false }
            else -> super.onKeyDown(keyCode, event)
        }
        return isExit
    }

    private fun exitAPP() {
        if (isExit) {
            finish()
            // exitProcess(0) stops the whole process after finishing this activity.
            exitProcess(0)
        } else {
            isExit = true
            ToastUtils.showCustomToast(R.string.try_again_to_exit)
            // Handler() binds to the looper of the calling thread, which is the main thread for
            // key events, so the reset to false runs there after 2000 ms.
            Handler().postDelayed(
                Runnable { isExit = false },
                2000)
        }
    }

    @SuppressLint("CheckResult")
    private fun checkVersion() {
        // The response is acted on only when downloadUrl is non-empty and versionCode is above the
        // installed version; failures and network errors are ignored.
        ApiManager.getInstance().getNewVersion()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<VersionModel>>() {
                    override fun onSuccess(t: BaseResponse<VersionModel>) {
                        t.data?.let {
                            it?.downloadUrl?.run {
                                if (isNotEmpty()){
                                    it.versionCode?.let { it1 ->
                                        if (DeviceUtils.getVersionCode() < it1){
                                            startActivity(Intent(this@MainActivity,UpdateAppActivity::class.java).apply {
                                                putExtra("url",it.downloadUrl)
                                                putExtra("content",it.versionDesc)
                                                putExtra("versionName",it.versionName)
                                            })
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onNetWorkError() {
                    }

                })
    }

}
