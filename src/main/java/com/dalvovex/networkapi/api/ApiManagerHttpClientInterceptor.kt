/*
 * Makes a copy of each outgoing request with extra headers, reading ApiManager's uuid and token on
 * every call so that a change applies from the next request on. The nonce and timestamp are made
 * once and used both in their own headers and in the signature.
 */
package com.dalvovex.networkapi.api

import android.text.TextUtils

import com.dalvovex.networkapi.utils.StringUtils

import okhttp3.Interceptor
import okhttp3.Response

// Adds the client, nonce, timestamp and signature headers to every request
object ApiManagerHttpClientInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val builder = request.newBuilder()
        builder.addHeader("appOs", "android")
        builder.addHeader("appVer", "1.0")
        // OkHttp's addHeader appends rather than replaces, so a header of the same name that is
        // already set stays as well.
        val nonceStr = StringUtils.getRandomString(15)
        builder.addHeader("nonceStr", nonceStr)
        val uuid = ApiManager.instance.uuid
        builder.addHeader("requestId", uuid ?: "")
        builder.addHeader("signatureMethod", "HmacSHA256")
        // Integer division truncates to whole seconds, so 12345678 ms gives 12345.
        val timeTemp = System.currentTimeMillis()/1000
        builder.addHeader("timeStamp", timeTemp.toString())
        val signature = ApiManager.getSignature(nonceStr,timeTemp.toString()).toLowerCase()
        builder.addHeader("signature", signature)
        builder.addHeader("versionCode", "1".toString())
        // A null or empty token means no x-access-token header is sent.
        ApiManager.accessToken?.let {
            if (!TextUtils.isEmpty(it)) {
                builder.addHeader("x-access-token", it)
            }
        }
        return chain.proceed(builder.build())
    }

}
