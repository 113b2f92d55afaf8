package cn.dallator.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import cn.dallator.app.YLBApplication

/**
 * Device and app facts: screen size, the app's version and the device's ANDROID_ID.
 */
object DeviceUtils {

    /**
     * The device's Settings.Secure.ANDROID_ID, sent to the server as "imei". Empty when it can't
     * be read.
     */
    val ANDROID_ID: String
        @SuppressLint("HardwareIds")
        get() {
            val resolver = YLBApplication.instance?.contentResolver ?: return ""
            return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""
        }

    /** Screen width in pixels. */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /** Screen height in pixels. */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /** The installed app's versionCode, compared with the server's latest version; 0 if unknown. */
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int {
        val app = YLBApplication.instance ?: return 0
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
    }

    /** The installed app's versionName, shown as "当前版本…"; empty if unknown. */
    fun getVersionName(): String {
        val app = YLBApplication.instance ?: return ""
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
