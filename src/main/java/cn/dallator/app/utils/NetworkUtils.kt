/*
 * Reports the kind of the active network as a short label for login requests. The active network
 * gives the transport, and for mobile networks its subtype is mapped to a generation.
 */
package cn.dallator.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * Network facts sent with logins (the "netMode" field).
 */
object NetworkUtils {

    /**
     * The kind of the active network: "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (a mobile network
     * of another kind), "ETHERNET", "OTHER", or "NONE" when nothing is connected.
     */
    @Suppress("DEPRECATION")
    fun getNetWorkTypeName(context: Context): String {
        // A missing connectivity service counts as no network rather than as an error.
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return "NONE"
        val info = manager.activeNetworkInfo
        // A network that exists but is still connecting, or is disconnected, also gives "NONE".
        if (info == null || !info.isConnected) {
            return "NONE"
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
            ConnectivityManager.TYPE_MOBILE -> mobileTypeName(info.subtype)
            else -> "OTHER"
        }
    }

    /**
     * Groups the telephony subtype by generation; for example NETWORK_TYPE_HSPAP gives "3G", and a
     * subtype not listed, such as NETWORK_TYPE_UNKNOWN, falls through to "MOBILE".
     */
    private fun mobileTypeName(subtype: Int): String {
        return when (subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "MOBILE"
        }
    }
}
