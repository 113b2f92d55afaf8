/*
 * Provides a WebView that is set up once at construction: JavaScript, DOM storage, file access,
 * databases, form saving and app cache are turned on, and zoom is turned off. Its inner client
 * decides which links the WebView loads itself. It lets the WebView load http, https and ftp URLs
 * and drops every other scheme.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    init {
        initView()
    }

    private fun initView() {
        // Turning off wide viewport makes the layout width follow the view width instead of a page
        // viewport tag.
        settings.apply {
            javaScriptEnabled = true
            useWideViewPort = false
            domStorageEnabled = true
        }
        // Setting the client here makes all navigation go through shouldOverrideUrlLoading.
        webViewClient = MyWebViewClient()

        //设置允许访问文件数据
        settings.allowFileAccess = true
        settings.databaseEnabled = true
        settings.saveFormData = true
        settings.setAppCacheEnabled(true)
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.defaultTextEncodingName = "UTF-8"
    }


    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return !(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))
        }
    }


}
