/*
 * Application subclass that, when the process starts, stores itself as a global instance, creates
 * the notification channel and registers the push service, then starts the one-tap login SDK with
 * a 5000 ms timeout. It also holds app-wide state: a flag for the new-message sound and a cached
 * list of contacts and blacklist entries. addMobile replaces that list and getMobile searches it
 * by phone number. Other classes reach this state through instance, which is only assigned inside
 * onCreate.
 */
package cn.dallator.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log

import cn.dallator.app.utils.SharedPreferencesUtils
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.RequestCallback

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.dalvovex.networkapi.api.model.UserBlackAndContactModel

class YLBApplication:Application() {
    val TAG: String = "YLBApplication"

    //存储手机联系人和黑名单列表
    var mobiles = ArrayList<UserBlackAndContactModel>()

    var isPlayInputSound = false

    companion object {
        /**
         * Java code sees the getter as instanceOf, and the private setter leaves onCreate as the
         * only place that assigns it. Because the property is lateinit, reading it before onCreate
         * has run throws instead of giving null.
         */
        @get:JvmName("instanceOf")
        lateinit var instance:YLBApplication private set
        fun getInstance(): YLBApplication? = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initCloudChannel(this)
        //----------一键登录-----------
        if (BuildConfig.DEBUG) {
            JVerificationInterface.setDebugMode(true)
            //正式版的时候设置false，关闭调试
        } else {
            JVerificationInterface.setDebugMode(false)
        }
        //5000ms超时
        JVerificationInterface.init(this, 5000, object : RequestCallback<String> {
            // The result code and message of the SDK init are ignored, so a failed init leaves no
            // trace here.
            override fun onResult(p0: Int, p1: String?) {

            }
        });
        //----------一键登录-----------
    }

    /**
     * 初始化云推送通道
     */
    private fun initCloudChannel(applicationContext: Context) {
        // 创建notificationChannel
        createNotificationChannel();
        // The notification channel is created first so that pushed messages have a channel on API
        // 26 and later. init runs before getCloudPushService, which hands back the service that is
        // configured and registered below.
        PushServiceFactory.init(applicationContext);
        val pushService = PushServiceFactory.getCloudPushService();

        pushService.setDebug(BuildConfig.DEBUG);

        pushService.register(applicationContext, object : CommonCallback{
            // On success the device id is saved in shared preferences under "pushDeviceId" for
            // other code to read. A failure is only logged and is not retried here.
            override fun onSuccess(response: String?) {
                SharedPreferencesUtils.getInstance().put("pushDeviceId", pushService.deviceId)
                Log.i(TAG, "init cloudchannel success " + " ==" + pushService.deviceId)
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage");
            }
        })

        //小米通道
        MiPushRegister.register(applicationContext,"YOUR_XIAOMI_APP_ID","YOUR_XIAOMI_APP_KEY")
        //华为通道
        HuaWeiRegister.register(this)
        //VIVO推送
        VivoRegister.register(applicationContext)
        //OPPO推送
        OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        //魅族推送
        MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
    }

    /**
     * 8.0以上创建通知通道
     */
    private fun createNotificationChannel() {
        // 仅android 8.0以上需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, creating a channel whose id already exists only updates its
            // name and description. The importance, light and vibration values below apply only
            // when no channel with this id exists yet.
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val id = "1_0_1" //渠道的id
            val name: CharSequence = "新消息提示" //用户可以看到的通道名字。
            val description = "用于应用及时接收新消息提示" //用户可以看到的通道描述。
            val importance = NotificationManager.IMPORTANCE_HIGH //高重要等级
            val mChannel = NotificationChannel(id, name, importance)
            //配置通知渠道的属性
            mChannel.description = description
            //设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            //设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    //是否播放新消息提示音
    fun isPlaySound():Boolean{
            return this.isPlayInputSound
    }

    //是否播放新消息提示音
    fun setIsPlaySound(isPlay:Boolean){
        this.isPlayInputSound = isPlay
    }

    //添加手机联系人和通讯录黑名单数据
    fun addMobile(mobiles:ArrayList<UserBlackAndContactModel>){
        // The list is cleared and the given elements are copied in, so it is replaced rather than
        // appended to, and later changes to the caller's list are not seen here. If the caller
        // passes this same list, clearing it first leaves it empty.
        this.mobiles.clear()
        this.mobiles.addAll(mobiles)
    }

    //按号码查找对应的联系人信息数据
    fun getMobile(phone:String):UserBlackAndContactModel?{
        // A linear scan returns the first entry whose mobile equals phone exactly. For example,
        // with entries "100" and "200", getMobile("200") returns the second entry, while
        // getMobile("300") or a search of an empty list returns null.
        var mobile:UserBlackAndContactModel? = null
        for(item in mobiles){
            if(item.mobile == phone){
                mobile = item
                break
            }
        }
        return mobile
    }

}
