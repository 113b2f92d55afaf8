/*
 * Shows the notice screen's list of help topics. Tapping an item shows a custom toast with the
 * string resource bound to that item in initListener. Nothing is fetched: initView and
 * setLayoutData are empty.
 */
package cn.dallator.app.fragment

import android.view.View

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.NoticeRelatedItemView

/**------------------------------------------------------------------------------
 * 【功能模块】: 消息提醒 (问题反馈)
-----------------------------------------------------------------------------*/
class NoticeRelatedFragment:BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_notice_related
    }

    override fun initView() {

    }

    private fun setLayoutData() { }

    override fun requestData() {
        setLayoutData()
    }

    /**
     * Each item passes a string resource ID, not text, and several items share one: four of the
     * eight show charge_sending_sms_failure and two show sms_discount_gift.
     */
    override fun initListener() {
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivHCSMS).setOnClickListener{
            saveMineQrCodeToLocal(R.string.how_charge_sms)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivCSSMSFailure).setOnClickListener{
            saveMineQrCodeToLocal(R.string.charge_sending_sms_failure)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivSMSGift).setOnClickListener{
            saveMineQrCodeToLocal(R.string.sms_discount_gift)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivSMSUN).setOnClickListener{
            saveMineQrCodeToLocal(R.string.charge_sending_sms_failure)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivSMSTmpRelated).setOnClickListener{
            saveMineQrCodeToLocal(R.string.sms_template_related_issues)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivCSSMSFailureTmp).setOnClickListener{
            saveMineQrCodeToLocal(R.string.charge_sending_sms_failure)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivSMSGiftTmp).setOnClickListener{
            saveMineQrCodeToLocal(R.string.sms_discount_gift)
        }
        requireView().findViewById<NoticeRelatedItemView>(R.id.nrivSMSUNTmp).setOnClickListener{
            saveMineQrCodeToLocal(R.string.charge_sending_sms_failure)
        }
    }

    /**
     *显示自定义toast弹窗
     */
    private fun saveMineQrCodeToLocal(msg:Int) {
        // Nothing is saved here; msg is a string resource ID passed straight to
        // ToastUtils.showCustomToast.
        ToastUtils.showCustomToast(msg)
    }
}
