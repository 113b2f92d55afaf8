/*
 * Shows the personal-center system settings screen: three switches (blacklist prompt,
 * duplicate-number removal, per-digit voice cue), a voice-input interval picker, password reset
 * and logout. The switches start from cached SharedPreferences values. When requestData succeeds,
 * the server's SettingModel overwrites them and is written back under the same preference keys.
 * Each user change is sent to the server through saveUserSetting as a type code plus a value, and
 * the matching preference key is updated locally. Views are found with requireView(), so these
 * methods need the fragment's view to exist.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.activities.ResetPasswordActivity
import cn.dallator.app.activities.VerLoginActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.utils.UserManagerUtils
import cn.dallator.app.widget.SlaveItemView
import cn.dallator.app.widget.SystemSetItemView
import cn.dallator.app.widget.dialog.TimeIntervalDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SettingModel
import com.dalvovex.networkapi.event.LoginOutEvent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**------------------------------------------------------------------------------
 * 【功能模块】: 个人中心 (系统设置)
-----------------------------------------------------------------------------*/
class MineSysSetFragment:BaseFragment() {

    /**
     * Created once in initView and reused on each tap of the interval item; onDestroy dismisses it
     * if it is still showing.
     */
    private var timeIntervalDialog:TimeIntervalDialog?=null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_system_set
    }

    override fun initView() {
       val list = listOf("间隔1秒","间隔2秒","间隔3秒","间隔4秒")
        // The four labels are the options the dialog offers; activity!! throws if the fragment has
        // no activity at this point.
        timeIntervalDialog = TimeIntervalDialog(activity!!,list)
        timeIntervalDialog?.setTimeIntervalCallBack(object : TimeIntervalDialog.TimeIntervalCallBack{
            // The chosen index is shown as the item's note, sent with type code 3 and stored under
            // voice_input_interval, the same key setLayoutData fills from voiceInputInterval;
            // index 2 shows 间隔2秒.
            override fun timeInterval(index: Int, value: Any) {
                requireView().findViewById<SystemSetItemView>(R.id.ssivVoiceIni).setNoteValue("间隔" + index + "秒")
                saveUserSetting(3,index)
                SharedPreferencesUtils.getInstance().put("voice_input_interval", index)
            }
        })

        // 获取默认的
        requireView().findViewById<SystemSetItemView>(R.id.ssivBlackList).setSwitchIsChecked(
            SharedPreferencesUtils.getInstance().getValue(
                "open_blacklist",
                3
            ) as Boolean 
        )
        // As with the blacklist switch, the cached flag is cast to Boolean, so the stored value
        // under this key must be a Boolean.
        requireView().findViewById<SystemSetItemView>(R.id.ssivRemoveDuplicate).setSwitchIsChecked(
            SharedPreferencesUtils.getInstance().getValue(
                "remove_duplicate",
                3
            ) as Boolean 
        )
        requireView().findViewById<SystemSetItemView>(R.id.ssivOpenCueTone).setSwitchIsChecked(
            SharedPreferencesUtils.getInstance().getValue(
                "open_input_voice",
                3
            ) as Boolean
        )
    }

    /**
     * Sets each item's fixed description, then maps each server flag to a switch state and mirrors
     * it into SharedPreferences so the next initView starts from the server's values. Only 1 means
     * on: a value of 2 gives an unchecked switch and false stored.
     */
    private fun setLayoutData(settingModel: SettingModel) {
        //设置desc
        requireView().findViewById<SystemSetItemView>(R.id.ssivBlackList)
            .setDesc("开启后，发送消息时如果有黑名单用户会提示你是否继续消息推送。")
        requireView().findViewById<SystemSetItemView>(R.id.ssivRemoveDuplicate)
            .setDesc("开启后，单个批次录入的重复号码只保留一个。")
        requireView().findViewById<SystemSetItemView>(R.id.ssivOpenCueTone)
            .setDesc("开启后，当在发送短信页面手工录入手机号码时，将进行逐字语音提示便于二次纠错。")
        requireView().findViewById<SystemSetItemView>(R.id.ssivVoiceIni)
            .setDesc("此处是设置语音录入完一个完整的手机号码后隔几秒进行下一个号码的录入。")
        // 获取当前的
        if (settingModel.blacklistSwitch==1){
            requireView().findViewById<SystemSetItemView>(R.id.ssivBlackList).setSwitchIsChecked(true)
            SharedPreferencesUtils.getInstance().put("open_blacklist", true)
        }else {
            requireView().findViewById<SystemSetItemView>(R.id.ssivBlackList).setSwitchIsChecked(false)
            SharedPreferencesUtils.getInstance().put("open_blacklist", false)
        }
        if (settingModel.pressBroadcast==1){
            requireView().findViewById<SystemSetItemView>(R.id.ssivOpenCueTone).setSwitchIsChecked(true)
            SharedPreferencesUtils.getInstance().put("open_input_voice", true)
        }else {
            requireView().findViewById<SystemSetItemView>(R.id.ssivOpenCueTone).setSwitchIsChecked(false)
            SharedPreferencesUtils.getInstance().put("open_input_voice", false)
        }
        if (settingModel.removeDupMobile==1){
            requireView().findViewById<SystemSetItemView>(R.id.ssivRemoveDuplicate).setSwitchIsChecked(true)
            SharedPreferencesUtils.getInstance().put("remove_duplicate", true)
        }else {
            requireView().findViewById<SystemSetItemView>(R.id.ssivRemoveDuplicate).setSwitchIsChecked(false)
            SharedPreferencesUtils.getInstance().put("remove_duplicate", false)
        }
        // 间隔秒数
        SharedPreferencesUtils.getInstance().put("voice_input_interval", settingModel.voiceInputInterval)
        // The interval is stored and shown as received, e.g. voiceInputInterval 3 gives 间隔3秒.
        requireView().findViewById<SystemSetItemView>(R.id.ssivVoiceIni).setNoteValue("间隔" + settingModel.voiceInputInterval + "秒")
    }

    override fun requestData() {
        ApiManager.getInstance().requestUserSettingInfo()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<SettingModel>>(){
                // Failure is ignored, leaving the switches at the cached values set in initView.
                override fun onFailure(t: ApiException) {
                }

                override fun onSubscribe(d: Disposable) {
                    // Every request in this class writes its subscription into the inherited
                    // disposable field, so it holds only the most recent one.
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<SettingModel>) {
                    // A null data payload leaves the screen unchanged.
                    t.data?.let {
                        setLayoutData(it)
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     * The three switch listeners send type codes 0, 1 and 2 to saveUserSetting, and the interval
     * dialog sends 3.
     */
    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvLogOut).setOnClickListener{
            logout()
        }
        requireView().findViewById<SlaveItemView>(R.id.sivResetPwd).setOnClickListener {
            resetPwd()
        }
        requireView().findViewById<SystemSetItemView>(R.id.ssivVoiceIni).setOnClickListener{
            showTimeIntervalDialog()
        }
        requireView().findViewById<SystemSetItemView>(R.id.ssivBlackList).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                // The server receives 1 for on and 0 for off, while the preference stores the
                // Boolean itself.
                saveUserSetting(0, if (isChecked) 1 else 0)
                SharedPreferencesUtils.getInstance().put("open_blacklist", isChecked)
            }
        })
        requireView().findViewById<SystemSetItemView>(R.id.ssivRemoveDuplicate).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                saveUserSetting(1,if (isChecked) 1 else 0)
                SharedPreferencesUtils.getInstance().put("remove_duplicate", isChecked)
            }
        })
        requireView().findViewById<SystemSetItemView>(R.id.ssivOpenCueTone).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                saveUserSetting(2, if (isChecked) 1 else 0)
                SharedPreferencesUtils.getInstance().put("open_input_voice", isChecked)
            }
        })
    }

    /**
     * 保存用户设置
     */
    fun saveUserSetting(type: Int, status: Int) {
        // Type selects the setting (0 blacklist, 1 duplicate removal, 2 cue tone, 3 voice
        // interval, per the callers here) and status carries its value. Callers write the local
        // preference whatever the outcome; a failed request only shows a toast and does not change
        // the switch back.
        ApiManager.getInstance().requestSetUserSetting(type,status)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onFailure(t: ApiException) {
                    ToastUtils.showToastShot("请求出错")
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // do nothing
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     *重置密码
     */
    private fun resetPwd(){
        val intent = Intent(context, ResetPasswordActivity::class.java)
        startActivity(intent)
    }

    /**
     * 退出登录
     */
    private fun logout() {
        // Clears the access token and stored user data, opens the verification login screen, then
        // finishes the host activity so Back does not return here; LoginOutEvent is posted last
        // for EventBus subscribers.
        ApiManager.setAccessToken(null)
        UserManagerUtils.logout()
        val intent = Intent(context, VerLoginActivity::class.java)
        startActivity(intent)
        activity?.finish()
        EventBus.getDefault().post(LoginOutEvent())
    }

    /**
     *弹出语音录入间隔秒数dialog
     */
    private fun showTimeIntervalDialog(){
        // Does nothing if initView has not created the dialog.
        timeIntervalDialog?.let {
            it.show()
        }
    }

    /**
     * 提示保存成功
     */
    private fun saveMineQrCodeToLocal() {
        Toast.makeText(activity,"保存成功",Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismisses a still-showing dialog so its window does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeIntervalDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }
}
