/*
 * Receives WeChat payment results. onCreate builds an IWXAPI and gives the launching intent to
 * handleIntent, with this activity as the handler. Intents that reach an existing instance through
 * onNewIntent take the same route. The SDK then calls onResp, which opens the result screen on
 * success and otherwise just closes.
 */
package cn.pelvira.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.dallator.app.activities.PayFinishDetailActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dalvovex.networkapi.utils.LogUtils

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 在支付完成后会跳回到程序内，需要在onNewIntent中调用api.handleIntent(intent, IWXAPIEventHandler);
        setIntent(intent)
        // This needs api to have been created in onCreate. Calling setIntent first keeps getIntent
        // matched to the newly delivered intent.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        Log.d("WXPAY", "onPayFinish, errCode = ${resp.errCode}")
        // Only errCode 0 counts as success. Any other code finishes the activity without opening
        // the result page.
        if (resp.errCode == 0) {
            // 微信支付完成，跳转到结果页
            payFinish()
        } else {
            finish()
        }
    }

    private fun payFinish() {
        LogUtils.d("微信支付成功，跳转结果页")
        val intent = Intent(this@WXPayEntryActivity, PayFinishDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

}
