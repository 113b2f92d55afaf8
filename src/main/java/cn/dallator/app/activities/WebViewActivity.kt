/*
 * Shows a web page inside the app. A non-empty "url" extra is loaded directly; otherwise a "type"
 * extra of 10 or 11 picks one of two bundled asset pages. With neither, the activity closes. A
 * non-empty "title" extra sets the title bar text.
 */
package cn.dallator.app.activities

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.CustomWebView

class WebViewActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // A missing type becomes -1, which matches neither asset page, so without a url the
        // activity finishes.
        val type = intent.getIntExtra("type", -1)
        if (!title.isNullOrEmpty()) {
            findViewById<CommonTitleView>(R.id.titleView).setTitleCenterText(title)
        }
        if (!url.isNullOrEmpty()) {
            // Dark status bar icons are set only when a remote url is loaded.
            setDarkStatusIcon(true)
            findViewById<CustomWebView>(R.id.webView).loadUrl(url)
        } else if (type == 10) {
            findViewById<CustomWebView>(R.id.webView).loadUrl("file:///android_asset/web/app_privacy_protocol.htm")
        } else if (type == 11) {
            findViewById<CustomWebView>(R.id.webView).loadUrl("file:///android_asset/web/user_agreement.htm")
        } else {
            finish()
        }

    }

    /**
     * No listeners are registered.
     */
    override fun initListener() {
    }
}
