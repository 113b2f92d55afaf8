/*
 * Shows a full-screen bottom popup that listens through the BaiduASRUtilsNew recogniser, echoes
 * the recognised text and turns finished sentences into navigation. The constructor inflates the
 * views and registers the recogniser callback. showPopupWindow registers it again, starts
 * recording and drives the wave animation. Recognised text passes through
 * StringUtils.formatRecContent into getJumpType, which either hands the sentence to singleCallback
 * or matches keywords to open an activity. Every closing path ends in dismissPopupWindows, so
 * recording stops however the popup closes.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.activities.SendDetailSearchActivity
import cn.dallator.app.activities.PayDetailActivity
import cn.dallator.app.activities.ReplyMessageActivity
import cn.dallator.app.activities.SendSMSNewActivity
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.widget.DynamicWave

import com.baidu.aip.asrwakeup3.core.BaiduASRCallback
import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import com.dalvovex.networkapi.utils.LogUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeRecPopupWindows(activity: Activity) : BasePopupWindows(activity) {
    private var outClick: View? = null
    private var tvSpeakContext: TextView? = null
    private var dwWaterAnim: DynamicWave? = null
    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null
    private var tipLayout: LinearLayout? = null
    private var btnStartRec: ImageButton? = null
    /**
     * When true, finished sentences go to singleCallback instead of keyword navigation, and the
     * tip layout is hidden on show.
     */
    var isFromSend = false

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_home_rec, null)
        tipLayout = contentView.findViewById(R.id.tipLayout)
        outClick = contentView.findViewById(R.id.outClick)
        tvSpeakContext = contentView.findViewById(cn.pelvira.app.R.id.tvSpeakContext)
        dwWaterAnim = contentView.findViewById(R.id.dwWaterAnim)
        ivClose = contentView.findViewById(R.id.ivClose)
        tvTitle = contentView.findViewById(cn.pelvira.app.R.id.tvTitle)
        btnStartRec = contentView.findViewById(cn.pelvira.app.R.id.btnStartRec)
        isFocusable = false
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // As a colour int, 0xffffff has a zero alpha byte, so this background is fully
        // transparent.
        this.setBackgroundDrawable(ColorDrawable(0xffffff))
        this.update()
        animationStyle = R.style.popup_window_style_bottom
        // Sends system-initiated dismissals through dismissPopupWindows too, so recording stops
        // even when the close button was not used.
        setOnDismissListener {
            dismissPopupWindows()
        }
    }

    private fun initListener() {
        outClick?.setOnClickListener {
            dismissPopupWindows()
        }
        // Only type 2 results are acted on; types 0 and 1 are received and ignored.
        BaiduASRUtilsNew.registeredCallBack(object : BaiduASRCallback<Int, String> {
            override fun onSingleCallback(type: Int?, content: String?) {
                when (type) {
                    0 -> {
                    }
                    1 -> {
                    }
                    2 -> {
                        StringUtils.formatRecContent(content!!)?.let { aContent ->
                            if (!TextUtils.isEmpty(aContent)) {
                                //以句号结尾表示一句话识别完成
                                if (aContent.endsWith("。")) {
                                    getJumpType(aContent)
                                }
                                // "finish" restarts the recogniser by stopping and then starting
                                // recording, and is never shown. Any other text, including a
                                // dispatched sentence, replaces the displayed content, so partial
                                // results update live.
                                if ("finish" == aContent) {
                                    LogUtils.d("Rec finish")
                                    BaiduASRUtilsNew.stopRecording()
                                    BaiduASRUtilsNew.startRecording()
                                } else {
                                    tvSpeakContext?.text = aContent
                                }
                            }
                        }
                    }
                }
            }
        })
        ivClose?.setOnClickListener {
            dismissPopupWindows()
        }
    }

    /**
     * Keywords are checked in order and only the first match runs, so a sentence containing both
     * "查询号码" and "查询余额" opens the number search. The result is always 1.
     */
    private fun getJumpType(content: String): Int {
        if (isFromSend) {
            singleCallback?.onSingleCallback(2, content)
        } else {
            when {
                content.contains("用模板") -> {
                    if (content.length >= 19) {
                        // Takes the character right after the three-character keyword: with "用模板"
                        // at index 2, the character at index 5 becomes the template index. The
                        // phone number is extracted from the whole sentence.
                        var templateChar = content[content.indexOf("用模板") + 3]
                        var index = StringUtils.getLowNumber(templateChar.toString())
                        val phone = StringUtils.getTelnum(content)
                        LogUtils.d("getJumpType : index = $index phone = $phone")
                        var intent = Intent(activity, SendSMSNewActivity::class.java)
                        intent.putExtra("phone", phone)
                        intent.putExtra("index", index)
                        activity.startActivity(intent)
                        dismissPopupWindows()
                    }
                }
                content.contains("查询号码") -> {
                    // As with the template branch, a sentence below the length threshold opens
                    // nothing and leaves the popup open.
                    if (content.length >= 15) {
                        val phone = StringUtils.geOrderNum(content)
                        var intent = Intent(activity, SendDetailSearchActivity::class.java)
                        intent.putExtra("phone", phone)
                        activity.startActivity(intent)
                        dismissPopupWindows()
                    }
                }
                content.contains("查询回复内容") -> {
                    if (content.length >= 6) {
                        val intent = Intent(activity, ReplyMessageActivity::class.java)
                        activity.startActivity(intent)
                    }
                    // Unlike the two branches above, this branch and the next close the popup even
                    // when the length check fails.
                    dismissPopupWindows()
                }
                content.contains("查询余额") -> {
                    if (content.length >= 4) {
                        val intent = Intent(activity, PayDetailActivity::class.java)
                        activity.startActivity(intent)
                    }
                    dismissPopupWindows()
                }
            }
        }
        return 1
    }

    fun setTitle(title: String) {
        tvTitle?.text = title
    }


    fun showPopupWindow(parent: View) {
        initListener() // takes the recogniser's callback back from any screen that took it meanwhile
        tvSpeakContext?.text = activity.getString(R.string.tips0)
        if (isFromSend) {
            tipLayout?.visibility = View.GONE
        } else {
            tvTitle?.text = activity.getString(R.string.you_can_say_this)
        }
        setShowPopup(true)
        // The show is posted to the parent's queue rather than done inline.
        parent.post {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        }
        // Redraws the wave about every 30 ms from a background coroutine, which is why
        // postInvalidate is used. The loop ends once isShowPopup() reports false.
        GlobalScope.launch {
            while (isShowPopup()) {
                delay(30)
                dwWaterAnim?.postInvalidate()
            }
        }
        BaiduASRUtilsNew.startRecording()
    }

    fun dismissPopupWindows() {
        // Resets the prompt before stopping recording, so the next show starts from the tips0
        // text.
        tvSpeakContext?.text = activity.getString(R.string.tips0)
        BaiduASRUtilsNew.stopRecording()
        dismiss()
    }
}
