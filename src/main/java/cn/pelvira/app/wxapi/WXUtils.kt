/*
 * Before a payment, checks that WeChat is installed and that its reported API level reaches the
 * required constant. The first check that fails shows a toast and returns false.
 */
package cn.pelvira.app.wxapi

import cn.dallator.app.utils.ToastUtils

import com.tencent.mm.opensdk.openapi.IWXAPI

object WXUtils {

    fun wxCanPay(iwxapi: IWXAPI): Boolean {
        return try {
            // 判断是否安装微信
            if (!iwxapi.isWXAppInstalled) {
                ToastUtils.showCustomToast("请安装微信客户端")
                return false
            }
            // 判断微信版本是否支持Api支付
            if (iwxapi.wxAppSupportAPI < 0x22000001) {
                ToastUtils.showCustomToast("当前微信版本不支持支付")
                return false
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showCustomToast("请安装最新微信客户端")
            false
        }
    }

}
