/*
 * Wraps the Alibaba cloud push service and routes notification payloads to app screens. A lazily
 * created singleton gives out the device id and binds or unbinds an account with the push service.
 * startAcWithExtra parses a JSON extra payload into ExtraMapModel and matches its pushTargetPage
 * against the code strings declared here. It then starts the matching activity from whatever
 * ActivityManager.last() returns. Unknown codes, empty payloads and non-http URLs start nothing.
 */
package cn.dallator.app.push

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import cn.dallator.app.R
import cn.dallator.app.activities.AuthenticationActivity
import cn.dallator.app.activities.CourierAuthActivity
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.PayHistoryActivity
import cn.dallator.app.activities.ReplyMessageActivity
import cn.dallator.app.activities.SendDetailActivity
import cn.dallator.app.activities.SendHistoryActivity
import cn.dallator.app.activities.TemplateMyActivity
import cn.dallator.app.activities.UserInfoActivity
import cn.dallator.app.activities.VerifiedActivity
import cn.dallator.app.activities.VipPrivilegeActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.utils.ActivityManager
import cn.dallator.app.utils.SharedPreferencesUtils

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.dalvovex.networkapi.api.apiutils.GsonUtils
import com.dalvovex.networkapi.api.model.ExtraMapModel

class PushManger {

    /**
     * These are instance fields, not compile-time constants. startAcWithExtra compares
     * pushTargetPage against these exact strings, so the server's codes must match them character
     * for character.
     */
    val PERSONAL_CENTER_0001 = "PERSONAL_CENTER_0001" //个人中心
    val PERSONAL_INFO_0002 = "PERSONAL_INFO_0002" //个人信息
    val IDENTITY_AUTH_0003 = "IDENTITY_AUTH_0003" //身份认证
    val REALNAME_AUTH_0004 = "REALNAME_AUTH_0004" //实名认证
    val VIP_HOME_0005 = "VIP_HOME_0005" //VIP首页
    val SUGGEST_FEEDBACK_0006 = "SUGGEST_FEEDBACK_0006" //建议反馈首页
    val REPLY_LIST_0007 = "REPLY_LIST_0007" //回复短信列表
    val NOTICE_LIST_0008 = "NOTICE_LIST_0008" //公告列表
    val TEMPLATE_REJECT_0009 = "TEMPLATE_REJECT_0009" //模板-驳回列表
    val TEMPLATE_PASS_0010 = "TEMPLATE_PASS_0010" //模板-通过列表
    val RECHARGE_RECORD_0011 = "RECHARGE_RECORD_0011" //充值记录
    val COURIER_CERTIFICATION_0012 = "COURIER_CERTIFICATION_0012" //快递认证
    val MTTASK_LIST_0013 = "MTTASK_LIST_0013" //短信任务列表
    val MTMSG_LIST_0014 = "MTMSG_LIST_0014" //短信发送列表
    val URL_PAGE_0015 = "URL_PAGE_0015" //具体路径跳转

    companion object {
        /**
         * Written only inside the synchronized block in getInstance, and never reset, so the first
         * instance created lasts for the life of the process.
         */
        private var ourInstance: PushManger? = null
        /**
         * Without this rename, the property getter would compile to a Java method getInstance()
         * and clash with the function below. Java callers see the getter as instanceOf() instead.
         */
        @get:JvmName("instanceOf")
        val instance: PushManger get() = getInstance()
        fun getInstance(): PushManger {
            // The lock is the SharedPreferencesUtils class object, not PushManger. The null check
            // sits inside the lock, so concurrent first calls still create only one instance.
            synchronized(SharedPreferencesUtils::class.java) {
                if (ourInstance == null) {
                    ourInstance = PushManger()
                }
            }
            // The field is a mutable var and cannot be smart-cast, so the elvis throw satisfies
            // the non-null return type. After the block above it is already set.
            return ourInstance ?: throw NullPointerException()
        }
    }

    /**
     * Returns the cached "pushDeviceId" preference when it is non-empty, and otherwise asks the
     * push service directly. The fetched id is not written back to preferences. The cast throws if
     * the stored value is not a String.
     */
    fun getDeviceId(): String {
        var deviceId = SharedPreferencesUtils.getInstance().getValue("pushDeviceId", 5) as
                String
        if (deviceId.isEmpty()) {
            val pushService = PushServiceFactory.getCloudPushService()
            deviceId = pushService.deviceId
        }
        return deviceId
    }

    /**
     * 绑定账号
     */
    fun bindAccount(account: String) {
        // The outcome is only written to the log under tag "inff". Callers get no success or
        // failure signal, so they cannot tell whether the account is bound.
        val mPushService = PushServiceFactory.getCloudPushService()
        mPushService.bindAccount(account, object : CommonCallback {
            override fun onSuccess(resId: String) {
                Log.i("inff", "onSuccess: " + resId)
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.i("inff", "onSuccess: $errorCode === $errorMessage")
            }
        })
    }

    /**
     * 解绑账号
     */
    fun unBindAccount() {
        // Both callbacks are empty, so an unbind failure is silently ignored.
        val mPushService = PushServiceFactory.getCloudPushService()
        mPushService.unbindAccount(object : CommonCallback {
            override fun onSuccess(resId: String) {

            }

            override fun onFailed(errorCode: String, errorMessage: String) {

            }
        })
    }

    /**
     * Expects a JSON object string. An empty string returns at once. Malformed JSON makes Gson
     * throw out of this method, because nothing here catches it.
     */
    fun startAcWithExtra(extraMap: String) {
        if (TextUtils.isEmpty(extraMap)) {
            return
        }
        val extraMapModel = GsonUtils.gson.fromJson(extraMap, ExtraMapModel::class.java)
        // Gson yields null for a JSON "null" literal, and then nothing is started.
        if (extraMapModel != null) {
            val targetPage = extraMapModel.pushTargetPage
            // A pushTargetPage that matches no branch, or is null, falls through without starting
            // anything.
            when (targetPage) {
                PERSONAL_CENTER_0001 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), MainActivity::class.java))
                }
                PERSONAL_INFO_0002 -> {
                    val intent = Intent()
                    intent.setClass(ActivityManager.last(), UserInfoActivity::class.java)
                    ActivityManager.last().startActivity(intent)
                }
                IDENTITY_AUTH_0003 -> {
                    val intent = Intent()
                    intent.setClass(ActivityManager.last(), AuthenticationActivity::class.java)
                    ActivityManager.last().startActivity(intent)
                }
                REALNAME_AUTH_0004 -> {
                    val intent = Intent()
                    intent.setClass(ActivityManager.last(), VerifiedActivity::class.java)
                    ActivityManager.last().startActivity(intent)
                }
                VIP_HOME_0005 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), VipPrivilegeActivity::class.java))
                }
                SUGGEST_FEEDBACK_0006 -> {
                    val intent = Intent(ActivityManager.last(), MineContainerActivity::class.java)
                    val bundle = Bundle()
                    // The container activity reads this bundle and picks its fragment by the
                    // string resource id stored under KEY_FRAGMENT_TAG. Here that id is the
                    // feedback string.
                    bundle.putInt("KEY_FRAGMENT_TAG", R.string.my_feedback)
                    intent.putExtra("KEY_MINE_BUNDLE", bundle)
                    ActivityManager.last().startActivity(intent)
                }
                REPLY_LIST_0007 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), ReplyMessageActivity::class.java))
                }
                NOTICE_LIST_0008 -> {
                    val bundle = Bundle()
                    // Same container as the feedback branch, but the resource id selects the
                    // message fragment.
                    bundle.putInt("KEY_FRAGMENT_TAG", R.string.message)
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(),
                            MineContainerActivity::class.java).putExtra("KEY_MINE_BUNDLE", bundle))
                }
                TEMPLATE_REJECT_0009 -> {
                    val intent = Intent(ActivityManager.last(), TemplateMyActivity::class.java)
                    // Position 1 opens the rejected list. The pass branch below sends no extra and
                    // relies on the receiver's default.
                    intent.putExtra("fromPosition", 1)
                    ActivityManager.last().startActivity(intent)
                }
                TEMPLATE_PASS_0010 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), TemplateMyActivity::class.java))
                }
                RECHARGE_RECORD_0011 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), PayHistoryActivity::class.java))
                }
                COURIER_CERTIFICATION_0012 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), CourierAuthActivity::class.java))
                }
                MTTASK_LIST_0013 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), SendHistoryActivity::class.java))
                }
                MTMSG_LIST_0014 -> {
                    ActivityManager.last().startActivity(Intent(ActivityManager.last(), SendDetailActivity::class.java))
                }
                URL_PAGE_0015 -> {
                    val url = extraMapModel.url
                    if (!url.isNullOrEmpty()) {
                        if (url.startsWith("https://") || url.startsWith("http://")) {
                            val intent = Intent(ActivityManager.last(), WebViewActivity::class.java)
                            intent.putExtra("url", url)
                            intent.putExtra("title", "消息详情")
                            ActivityManager.last().startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
