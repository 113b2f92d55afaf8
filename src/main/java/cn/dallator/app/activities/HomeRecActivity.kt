/*
 * Drives a speech-recognition screen. The first button tap calls requestCPermissions; after that,
 * the callback registered in initView rebinds the same button to stop recording on type 0 events
 * or start it on type 1 events. Type 2 events carry recognised text, which is formatted and shown
 * in tvSpeakContext.
 */
package cn.dallator.app.activities

import android.text.TextUtils
import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.StringUtils
import com.baidu.aip.asrwakeup3.core.BaiduASRCallback
import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import kotlinx.android.synthetic.main.activity_home_rec.*

class HomeRecActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_home_rec
    }

    override fun initView() {
        BaiduASRUtilsNew.registeredCallBack(object : BaiduASRCallback<Int, String> {
            override fun onSingleCallback(type: Int?, content: String) {
                when (type) {
                    0 -> {
                        btnStartRec.setOnClickListener { BaiduASRUtilsNew.stopRecording() }
                    }
                    1 -> {
                        btnStartRec.setOnClickListener { BaiduASRUtilsNew.startRecording() }
                    }
                    2 -> {
                        val aContent = StringUtils.formatRecContent(content)
                        // Empty formatted text is skipped, so the last non-empty result stays on
                        // screen.
                        if (!TextUtils.isEmpty(aContent)) {
                            tvSpeakContext.text = aContent
                        }
                    }
                }
            }

        })
    }

    override fun requestData() {

    }

    override fun initListener() {
        btnStartRec.setOnClickListener {
            requestCPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registeredCallBack in initView, so the callback is dropped once this screen
        // is destroyed.
        BaiduASRUtilsNew.unRegistered()
    }

}
