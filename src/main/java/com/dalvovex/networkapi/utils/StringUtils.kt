/*
 * Produces random letter strings and a per-device identifier string. getDeviceUUID first reads a
 * cached value from private SharedPreferences under "device_uuid"/"uuid"; only when that is
 * missing or empty does it build one from the ANDROID_ID setting and Build fields and then store
 * it, so later calls return the stored value.
 */
package com.dalvovex.networkapi.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.util.UUID
import kotlin.random.Random

object StringUtils {

    private val STR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
    获取指定长度的字母随机组合的字符串
     */
    fun getRandomString(size: Int): String {

        val sb = StringBuffer()

        repeat(size.toInt()) {

            // nextInt(STR.length) yields 0 to 51, so every index is valid; a size of zero or below
            // runs no iterations and returns an empty string.
            val number = Random.run { nextInt(STR.length) }

            val charAt = STR.get(number)

            sb.append(charAt)
        }

        return sb.toString()
    }


    /*
    * 根据硬件信息，生成手机唯一UUID
    * */
    fun getDeviceUUID(context: Context): String {

        var uuid = loadDeviceUUID(context)
        if (!TextUtils.isEmpty(uuid)) {
            return uuid!!
        }
        uuid = buildDeviceUUID(context)

        saveDeviceUUID(context, uuid)

        return uuid
    }


    private fun buildDeviceUUID(context: Context): String {
        var androidID = getDevicesId(context)

        if (androidID == null) {
            androidID = ""
        }

        // 已知的重复 ANDROID_ID，改用随机值
        if ("9774d56d682e549c" == androidID) {
            androidID = Integer.toHexString(Random.nextInt()) +
                    Integer.toHexString(Random.nextInt()) +
                    Integer.toHexString(Random.nextInt())
        }

        val buildInfo = getBuildInfo()

        // Each Int hashCode is sign-extended to a Long, so identical inputs always give the same
        // UUID; a randomized ANDROID_ID differs per build, which the saved value then keeps
        // stable.
        val deviceUuid = UUID(androidID.hashCode().toLong(), buildInfo.hashCode().toLong())

        return deviceUuid.toString()
    }

    private fun getDevicesId(context: Context): String? {
        return Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)
    }

    private fun saveDeviceUUID(context: Context, uuid: String) {

        val sp = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE)

        // apply() saves asynchronously, but the in-memory value is visible to loadDeviceUUID at
        // once.
        sp.edit().putString("uuid", uuid).apply()
    }

    private fun loadDeviceUUID(context: Context): String? {
        val sp = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE)

        return sp.getString("uuid", null)
    }

    /**
     获取硬件信息
     */
    private fun getBuildInfo(): String {

        val buildSB = StringBuffer()

        buildSB.append(Build.BRAND).append("/")
        buildSB.append(Build.PRODUCT).append("/")
        buildSB.append(Build.DEVICE).append("/")
        buildSB.append(Build.ID).append("/")
        buildSB.append(Build.VERSION.INCREMENTAL)

        return buildSB.toString()
    }


}
