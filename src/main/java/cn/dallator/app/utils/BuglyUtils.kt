/*
 * Sets up crash reporting and upgrade checks through the Bugly SDK behind one shared instance held
 * in the companion object. The init call goes through initBugly, which applies the StrictMode
 * policies and then builds a strategy with channel and version before calling Bugly.init.
 * checkUpgrade only forwards its two flags to Beta.checkAppUpgrade.
 */
package cn.dallator.app.utils

import android.app.Application
import android.os.StrictMode
import cn.dallator.app.BuildConfig
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta

class BuglyUtils private constructor() { // 全局仅一个实例

    private fun initBugly(app: Application) {
        // Runs before Bugly.init, so both StrictMode policies are already in place while the SDK
        // initialises.
        setStrictMode()
        /* Bugly SDK初始化
         * 参数1：应用程序上下文
         * 参数2：注册时申请的APPID
         * 参数3：是否开启调试模式
         */
        val userStrategy = BuglyStrategy()
        userStrategy.setAppChannel("yingyongbao") // 设置渠道
        userStrategy.setAppVersion("0.1.9.19") // App的版本
        // The SDK debug switch follows BuildConfig.DEBUG, so release builds initialise with it
        // off.
        Bugly.init(app, APP_ID, BuildConfig.DEBUG, userStrategy) // 第三个参数为SDK调试模式开关
    }

    /**
     * 放开线程策略限制，并对虚拟机环境开启检测和日志输出
     */
    private fun setStrictMode() {
        val builder = StrictMode.ThreadPolicy.Builder()
        // permitAll turns off every thread check, such as disk or network access on the main
        // thread.
        val policy = builder.permitAll().build()
        StrictMode.setThreadPolicy(policy)
        //对虚拟机环境进行检测
        val vmBuilder = StrictMode.VmPolicy.Builder().detectAll().penaltyLog()
        StrictMode.setVmPolicy(vmBuilder.build())
    }

    fun init(application: Application) {
        initBugly(application)
    }

    /**
     * 检查应用升级
     *
     * @param isManual boolean
     * 用户手动点击检查，非用户点击操作请传false
     * @param isSilence boolean
     * 是否显示弹窗等交互，[true:没有弹窗和toast] [false:有弹窗或toast]
     */
    fun checkUpgrade(
        isManual: Boolean,
        isSilence: Boolean
    ) {
        Beta.checkAppUpgrade(isManual, isSilence)
    }

    companion object {
        private const val APP_ID = "YOUR_BUGLY_APP_ID" // Bugly平台申请的APPID
        /**
         * Created when the companion is loaded, so every caller shares this one object; the
         * private setter stops code outside the class from replacing it.
         */
        var ourInstance = BuglyUtils()
            private set
    }
}
