/*
 * Builds and sends a batch of text messages: the user collects recipient phone numbers, edits the
 * message text taken from a template, picks the send channels and a send time, then sends the
 * batch or stores it as a draft through the presenter. Numbers can be typed, scanned with the
 * camera, spoken, batch-imported, passed in the launching intent or read from a stored draft. Each
 * source goes through insert, which hands the list to insertPhones on the main dispatcher;
 * insertModel gives each row a code from the NumSettingUtils numbering mode, counts duplicates in
 * the shared repeatMap and puts the row at the head of sendSMSModels. codeNumber holds the next
 * numeric code, and updateTopCode turns it into codeText, which is shown above the list. Child
 * screens report back through onActivityResult under request codes 100, 102, 103, 1009 and 1090,
 * and onDestroy clears repeatMap so the duplicate counts only last for one visit to this screen.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.addapp.pickers.util.ScreenUtils
import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.adapter.SendSMSAdapter
import cn.dallator.app.base.MvpBaseActivity
import cn.dallator.app.interfaces.PhoneFormatTextWatcher
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.mvp.presenter.ISendSMSPresenter
import cn.dallator.app.mvp.presenter.SendSMSPresenterImpl
import cn.dallator.app.mvp.view.ISendSMSView
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.NumSettingUtils
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.SoundPoolHelper
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.SMSPreviewPopupWindows
import cn.dallator.app.widget.dialog.SelectSendDatePopupWindows
import cn.dallator.app.widget.dialog.ShowSendMsgDialog
import cn.dallator.app.widget.dialog.ShowSendNotificationDialog

import com.baidu.aip.asrwakeup3.core.BaiduASRCallback
import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.networkapi.api.model.StoreSms
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateCodeVarInfo
import com.dalvovex.networkapi.api.model.TemplateModel
import com.dalvovex.networkapi.api.model.UserBlackAndContactModel
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel
import com.dalvovex.networkapi.api.model.UserVipStatusModel
import com.dalvovex.networkapi.utils.LogUtils

import io.reactivex.disposables.Disposable

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 发送短信
 */
class SendSMSNewActivity : MvpBaseActivity<ISendSMSPresenter>(), ISendSMSView, View.OnLayoutChangeListener, ShowSendMsgDialog.SendMsgSureCallBack, ShowSendNotificationDialog.SendNotificationSureCallBack {
    /**
     * Replaced by a new instance in initListener before it is attached, so only that second
     * instance ever watches the phone field.
     */
    private var phoneFormatTextWatcher: PhoneFormatTextWatcher = PhoneFormatTextWatcher()
    /**
     * Set to true by toStep; onSendSuccess reads it together with isGoPrestore to choose between
     * the sent and saved toasts.
     */
    private var isSend = true
    /**
     * Created on first use in toSendMsg and reused afterwards; its confirm callback is this
     * activity.
     */
    private var mShowSendMsgDialog: ShowSendMsgDialog? = null
    /**
     * Created on first use in onBackPressed, where this activity is registered as its callback.
     */
    private var mShowSendNotificationDialog: ShowSendNotificationDialog? = null
    /**
     * Created lazily by showSMSPreview and reused for each preview.
     */
    private var mSMSPreviewPopupWindows: SMSPreviewPopupWindows? = null
    /**
     * Newest row first, because insertModel adds at index 0. The adapter is built on this same
     * list, so every change here must be followed by a notify call on sendAdapter.
     */
    var sendSMSModels = ArrayList<SendSMSModel>()
    var sendAdapter: SendSMSAdapter? = null

    //审核的状态
    private var auditStatus = -1

    //当前点击的位置
    private var currentPos: Int = -1
    /**
     * Set by onTemplate, onStoreSMS or the template picker result. Its content is compared with
     * the edit box to tell whether the text was edited, and sending or saving does nothing while
     * it is null.
     */
    private var template: Template? = null
    /**
     * Holds the example values that the preview substitutes for template variables; the preview
     * button does nothing until requestData has loaded it.
     */
    private var templateCodeVarInfo: TemplateCodeVarInfo? = null
    /**
     * Zero means send immediately. Any other value is the one picked in the date popup; it is
     * shown through TimeUtils.getDetailDate3 and passed unchanged to send and save.
     */
    private var timing: Long = 0
    private var selectSendDatePopupWindows: SelectSendDatePopupWindows? = null
    /**
     * Kept in step with the recognizer callback (0 started, 1 stopped), so the scan button, the
     * record button and the keyboard listener know whether recording has to be stopped.
     */
    private var isRec = false

    //从仓库来的数据
    private var isFromStore = false

    //仓库id
    private var storeSMSId = 0

    /**
     * Recomputed by getPhoneCount as the number of rows whose kind is 0.
     */
    var blackCount = 0

    //是否需要预存变量
    private var isGoPrestore = false
    /**
     * The three fields below are written by the content TextWatcher: the text length before the
     * change, the length after it, and the cursor position before it. afterTextChanged uses them
     * to decide whether to reformat the text and where to put the cursor back.
     */
    private var startInputLength = 0
    private var endInputLength = 0
    private var selectstart = 0
    /**
     * The density is set before super.onCreate runs, so it is already in effect for everything the
     * base class does during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        DensityUtils.setDensity(YLBApplication.getInstance(), this)
        super.onCreate(savedInstanceState)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_send_sms_news2
    }

    /**
     * Wrap limit for numeric codes: a codeTemp above it is shown as codeTemp minus maxCode, so
     * with maxCode 100 a codeTemp of 103 is shown as "3". Only one subtraction is made.
     */
    var maxCode = 0

    /**
     * Next numeric code to hand out in the natural and date-natural modes. It starts at 1 until
     * initView reads the configured start, moves up by one for each inserted row, and is
     * re-derived from the head row after a delete or a renumbering.
     */
    var codeNumber = 1
    /**
     * Reads the numbering settings, sets the start code, binds the adapter to sendSMSModels, and
     * registers the layout listener and the speech callback. codeNumber must be set before
     * updateTopCode, or the top code would show the default 1.
     */
    override fun initView() {
        maxCode = NumSettingUtils.getInstance().maxCode
        YLBApplication.getInstance()?.setIsPlaySound(SharedPreferencesUtils.getInstance().getValue("open_input_voice", 3) as Boolean)
        findViewById<ImageView>(R.id.ivSms).isSelected = true
        isFromStore = intent.getBooleanExtra("is_from_store", false)
        storeSMSId = intent.getIntExtra("store_id", 0)
        // Shows a count of 0 until the first insert refreshes it through getPhoneCount.
        findViewById<TextView>(R.id.tvSun).text = getString(R.string.send_count_to, 0)
        //根据设置判断起始编号
        if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
            codeNumber = NumSettingUtils.getInstance().getNumber()
        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
            codeNumber = NumSettingUtils.getInstance().getDateNumber()
        }
        // Formats codeText from the start number chosen just above.
        updateTopCode()
        sendAdapter = SendSMSAdapter(sendSMSModels)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = sendAdapter
        findViewById<RelativeLayout>(R.id.relaRootLayout).addOnLayoutChangeListener(this)
        initBaidu()
    }

    /**
     * setImageResource has to come before start(), because the drawable being started is the
     * animation just loaded. When stopping, the type check covers the case where the button still
     * shows the static image, which is not an AnimationDrawable.
     */
    private fun startScanRecAnima(isStart: Boolean) {
        if (isStart) {
            findViewById<ImageButton>(R.id.ivScanRec).setImageResource(R.drawable.icon_start_rect)
            (findViewById<ImageButton>(R.id.ivScanRec).drawable as AnimationDrawable).start()
        } else {
            if (findViewById<ImageButton>(R.id.ivScanRec).drawable is AnimationDrawable) {
                (findViewById<ImageButton>(R.id.ivScanRec).drawable as AnimationDrawable).stop()
            }
            findViewById<ImageButton>(R.id.ivScanRec).setImageResource(R.mipmap.img_send_sms_rec_create)
        }
    }

    override fun initListener() {
        findViewById<EditText>(R.id.inputContent).setOnTouchListener(object : View.OnTouchListener {
            // While the message box can scroll in either direction, the parent is told not to
            // intercept touches until the finger lifts, so dragging scrolls the text instead of
            // the page. Returning false keeps the normal editing behaviour.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (findViewById<EditText>(R.id.inputContent).canScrollVertically(1) || findViewById<EditText>(R.id.inputContent).canScrollVertically(-1)) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return false
            }
        })

        //添加手机号
        phoneFormatTextWatcher = PhoneFormatTextWatcher()
        // The watcher reports here. The field is read with spaces removed; a valid number is
        // inserted and the field cleared, while an invalid one leaves the field as typed and shows
        // a toast. In manual-entry numbering mode, an empty codeText blocks the insert and clears
        // the field.
        phoneFormatTextWatcher.setSinglecallback(object : SingleCallback<Int, Int> {
            override fun onSingleCallback(t: Int?, p: Int?) {
                val phone = findViewById<EditText>(R.id.etInputPhone).text.toString().replace(" ", "").trim()
                if (StringUtils.isPhoneNumberValid(phone)) {
                    if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Input_number) {
                        if (codeText.isEmpty()) {
                            ToastUtils.showCustomToast("手动录入模式，请先完善编号后进行操作")
                            findViewById<EditText>(R.id.etInputPhone).setText("")
                            return
                        }
                    }
                    insert(listOf(phone))
                    findViewById<EditText>(R.id.etInputPhone).setText("")
                } else {
                    ToastUtils.showCustomToast(R.string.please_input_right_phone_num)
                }
            }
        })
        findViewById<EditText>(R.id.etInputPhone).addTextChangedListener(phoneFormatTextWatcher)

        // In manual-entry mode the scan needs a code entered first. Any recording in progress is
        // stopped before the camera screen opens, so the two inputs never run at the same time.
        findViewById<ImageView>(R.id.ivScanPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Input_number) {
                    if (codeText.isEmpty()) {
                        ToastUtils.showCustomToast("手动录入模式，请先完善编号后进行操作")
                        return
                    }
                }
                if (isRec) {
                    BaiduASRUtilsNew.stopRecording()
                    startScanRecAnima(false)
                }
                startScanPhone()
            }
        })
        // Toggles speech recording. The keyboard is hidden first, and isRec, which the recognizer
        // callback updates, decides whether this tap stops or starts recording.
        findViewById<ImageButton>(R.id.ivScanRec).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Input_number) {
                    if (codeText.isEmpty()) {
                        ToastUtils.showCustomToast("手动录入模式，请先完善编号后进行操作")
                        return
                    }
                }
                hideKeyboardNoView()
                if (isRec) {
                    BaiduASRUtilsNew.stopRecording()
                    ToastUtils.showCustomToast("识别结束")
                    startScanRecAnima(false)
                } else {
                    BaiduASRUtilsNew.startRecording()
                    ToastUtils.showCustomToast("开始说话")
                    startScanRecAnima(true)
                }
            }

        })
        //设置编号
        findViewById<LinearLayout>(R.id.lineEditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // -1 tells the 1090 result handler to update the top code instead of a row.
                currentPos = -1
                toEditNum(codeText, true)
            }
        })

        // Row events from the adapter: 1 is a tap on a code (p is the row index), 2 is a delete,
        // and 3 opens customer creation for the row's phone.
        sendAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(t: Int?, p: Any?) {
                when (t) {
                    1 -> {//编号点击
                        currentPos = p as Int
                        toEditNum(sendAdapter?.datas?.get(currentPos)?.code, false)
                    }
                    2 -> {//删除
                        val phone = sendSMSModels[p as Int].phone

                        //如果重复就检查当前repeatMap是否是重复的号码，如果是 需要减一
                        val count = NumSettingUtils.getInstance().repeatMap.get(phone)
                        if (count != null) {
                            if (count == 1) {
                                NumSettingUtils.getInstance().repeatMap.remove(phone)
                            } else if (count == 2) {
                                changePhoneRepeat(phone, false)
                                NumSettingUtils.getInstance().repeatMap[phone] = NumSettingUtils.getInstance().repeatMap.get(phone)?.minus(1) ?: 1
                            } else {
                                NumSettingUtils.getInstance().repeatMap[phone] = NumSettingUtils.getInstance().repeatMap.get(phone)?.minus(1) ?: 1
                            }
                        }

                        //编号处理
                        if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number || NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                            // Rows at index p down to 0 are the deleted row and every row added
                            // after it, so each loses one from codeTemp. For example, codes
                            // 5,4,3,2,1 (index 0 holds 5) with index 2 deleted become 4,3,2,1
                            // after the removal below.
                            for (calPos in p downTo 0) {
                                sendSMSModels[calPos].codeTemp = sendSMSModels[calPos].codeTemp - 1
                                if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                                    sendSMSModels[calPos].code = "${if (sendSMSModels[calPos].codeTemp > maxCode) sendSMSModels[calPos].codeTemp - maxCode else sendSMSModels[calPos].codeTemp}"
                                } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                                    val mCalendar = Calendar.getInstance()
                                    val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
                                    val dayStr = if (day < 10) "0$day" else "$day"
                                    sendSMSModels[calPos].code = dayStr + "-" + "${if (sendSMSModels[calPos].codeTemp > maxCode) sendSMSModels[calPos].codeTemp - maxCode else sendSMSModels[calPos].codeTemp}"
                                }
                            }
                        }
                        // This runs before the removal. When p is 0, index 0 is the deleted row,
                        // whose codeTemp has just been lowered, so codeNumber still ends up one
                        // above the new head. For example, rows 5,4 with index 0 deleted give
                        // codeTemp 4, codeNumber 5, and a remaining row of 4.
                        codeNumber = sendSMSModels[0].codeTemp + 1
                        sendSMSModels.removeAt(p)
                        updateTopCode()
                        sendAdapter?.notifyDataSetChanged()
                        // Refreshes the recipient total and blackCount after the removal.
                        getPhoneCount()
                    }

                    3 -> {//创建顾客
                        currentPos = p as Int
                        val intent = Intent(this@SendSMSNewActivity, CustomerCreateActivity::class.java)
                        intent.putExtra("phone", sendAdapter?.datas?.get(currentPos)?.phone)
                        // currentPos remembers the row, so the 1009 result can copy the new
                        // customer's name fields into it.
                        startActivityForResult(intent, 1009)
                    }
                }
            }

        })

        //清除输入框
        findViewById<TextView>(R.id.tvClear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.inputContent).setText("")
            }
        })
        // 计算输入长度
        findViewById<EditText>(R.id.inputContent).addTextChangedListener(object : TextWatcher {
            // Records the length and cursor position before the edit, for afterTextChanged to use.
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
                startInputLength = p0.toString().length
                selectstart = findViewById<EditText>(R.id.inputContent).selectionStart
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                endInputLength = p0.toString().length
                if (p0.toString().isEmpty()) {
                    findViewById<TextView>(R.id.tvInputLength).text = "0/500"
                } else {
                    findViewById<TextView>(R.id.tvInputLength).text = p0.toString().length.toString() + "/500"
                }

            }

            override fun afterTextChanged(p0: Editable?) {


                // Reformats through getTemplateText only when the length changed. The setText here
                // re-enters this watcher, and that nested pass calls setText again only if the
                // reformatting changed the length, so the cycle ends once the text comes back at
                // an unchanged length.
                if (startInputLength != endInputLength) {
                    findViewById<EditText>(R.id.inputContent).setText(StringUtils.getTemplateText(p0.toString()))
                }
                //检查是否需要预存变量
                if (auditStatus == 1) {//可以添加预存模板，需要检查是否经过编辑
                    val templateText = template?.content?.trim()
                    val inputEdit = p0.toString().trim()
                    if (templateText != inputEdit) {//被操作过
                        if (p0 == null || p0.isEmpty()) {
                            findViewById<TextView>(R.id.tvOpenVip).visibility = View.INVISIBLE
                        } else {
                            findViewById<TextView>(R.id.tvOpenVip).visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<TextView>(R.id.tvOpenVip).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.tvOpenVip).visibility = View.INVISIBLE
                }
                // Restores the cursor recorded in beforeTextChanged, because setText moves it.
                findViewById<EditText>(R.id.inputContent).setSelection(selectstart)
            }

        })

        //批量手机号导入
        findViewById<ImageView>(R.id.ivInputPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NumSettingUtils.getInstance().type != NumSettingUtils.getInstance().TYPE_Input_number) {
                    // Passes the current row count to the import screen; the result comes back
                    // under request code 102.
                    startActivityForResult(Intent(this@SendSMSNewActivity, BatchImportActivity::class.java).putExtra("inputCount", sendSMSModels.size), 102)
                } else {
                    ToastUtils.showCustomToast("手动录入模式不支持批量导入")
                }

            }
        })

        findViewById<CommonTitleView>(R.id.commonTitleView).setBackIconClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


        // The popup is built once. Event 0 stores the chosen time in timing and shows it; event 1
        // goes back to immediate sending by setting timing to 0.
        if (selectSendDatePopupWindows == null) {
            selectSendDatePopupWindows = SelectSendDatePopupWindows(this)
            selectSendDatePopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(t: Int?, p: Any?) {
                    when (t) {
                        0 -> {//时间
                            timing = p as Long
                            findViewById<TextView>(R.id.tvTime).text = TimeUtils.getDetailDate3(p)
                        }
                        1 -> {//立即
                            timing = 0
                            findViewById<TextView>(R.id.tvTime).text = getString(R.string.timing_send)
                        }
                    }
                }
            })
        }

        //切换模板
        findViewById<FrameLayout>(R.id.flChooseModels)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@SendSMSNewActivity, SelectTemplateActivity::class.java), 100)
            }
        })
        // The title bar's second right-hand action is handled by SendClickListener, which is given
        // this activity.
        findViewById<CommonTitleView>(R.id.commonTitleView)!!.setRight2Click(SendClickListener(this))

        findViewById<TextView>(R.id.tvTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectSendDatePopupWindows?.showPopupWindow(window.decorView)
            }
        })
        // A number said in a voice command
        intent.getStringExtra("phone")?.takeIf { StringUtils.isPhoneNumberValid(it) }?.let { insert(listOf(it)) }
        //接收手机号
        intent.getBundleExtra("bundle")?.getSerializable("phones")?.let {
            if ((it as ArrayList<String>).isNotEmpty()) {
                insert(it)
            }
        }
        //短信
        findViewById<FrameLayout>(R.id.flSms).setOnClickListener(object : View.OnClickListener {
            // The SMS tile has no toggle; a tap on it only shows a toast while it is selected, so
            // only the other two tiles can change it.
            override fun onClick(v: View?) {
                if (findViewById<ImageView>(R.id.ivSms).isSelected) {
                    ToastUtils.showCustomToast("短信类型为必选择顶")
                }
            }
        })
        //闪信
        findViewById<FrameLayout>(R.id.flSX).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles the flash tile. If that leaves no tile selected, SMS is selected again
                // on screen only and setSendWay is skipped; otherwise the new combination is sent
                // to the presenter.
                setViewStatus(2, !findViewById<ImageView>(R.id.ivSanXin).isSelected)
                //如果运呼和短信都不选择
                if (findViewById<ImageView>(R.id.ivSanXin).isSelected) {
                    setSendWay()
                } else {
                    if (findViewById<ImageView>(R.id.ivSms).isSelected || findViewById<ImageView>(R.id.ivYunHu).isSelected) {
                        setSendWay()
                    } else {
                        setViewStatus(1, true)
                    }
                }
            }
        })
        //运呼
        findViewById<FrameLayout>(R.id.flYH).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same rule as the flash tile, applied to the voice tile.
                setViewStatus(3, !findViewById<ImageView>(R.id.ivYunHu).isSelected)
                //如果闪信和短信都不选择
                if (findViewById<ImageView>(R.id.ivYunHu).isSelected) {
                    setSendWay()
                } else {
                    if (findViewById<ImageView>(R.id.ivSms).isSelected || findViewById<ImageView>(R.id.ivSanXin).isSelected) {
                        setSendWay()
                    } else {
                        setViewStatus(1, true)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.ivShowPreview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Needs non-empty text and loaded templateCodeVarInfo. getTemplateIconToText swaps
                // the variable markers for the example code, name, surname, short name and title
                // before the preview opens.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.inputContent).text.toString())) {
                    templateCodeVarInfo?.also {
                        var inputString = findViewById<EditText>(R.id.inputContent).text.toString()
                        if (!TextUtils.isEmpty(inputString)) {
                            inputString = StringUtils.getTemplateIconToText(inputString, it.temVarCodeExample, it.temVarNameExample, it.temVarSurnameExample, it.temVarSortNameExample, it.temVarHonorificTitleExample)
                            showSMSPreview(inputString)
                        }
                    }

                }
            }
        })
        findViewById<TextView>(R.id.tvAddTemp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Non-empty text is saved as a new template only when it differs from the loaded
                // template's content; an unchanged text only produces a toast.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.inputContent).text.toString())) {
                    if (template?.content != findViewById<EditText>(R.id.inputContent).text.toString()) {
                        saveTemp()
                    } else {
                        ToastUtils.showToastLong("内容未进行编辑无法添加模板")
                    }


                }
            }
        })


    }

    //开启扫码识别手机号
    private fun startScanPhone() {
        // Asks for the camera permission. On success the scan screen reports back under code 103,
        // and in manual-entry mode it is asked for a single number.
        XXPermissions.with(this).permission("android.permission.CAMERA").request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String?>, all: Boolean) {
                if (all) {
                    val intent = Intent(this@SendSMSNewActivity, ScanPhoneActivity::class.java).putExtra("need_callback", true)
                    if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Input_number) {
                        intent.putExtra("only_one", true)
                    }
                    startActivityForResult(intent, 103)

                } else {
                    ToastUtils.showCustomToast("扫描录入手机号需要相机权限，请手动开启后重试！")

                }
            }

            override fun onDenied(permissions: List<String?>, never: Boolean) {
                ToastUtils.showCustomToast("扫描录入手机号需要相机权限，请手动开启后重试！")

            }

        })
    }

    //发送短信
    fun toSendMsg() {
        // Goes straight to toStep(1) when the text still equals the template content or
        // auditStatus is 0. Any other case first shows the confirmation dialog, whose confirm
        // callback is this activity.
        if (template?.content == findViewById<EditText>(R.id.inputContent).text.toString() || auditStatus == 0) {
            toStep(1)
        } else {
            if (mShowSendMsgDialog == null) {
                mShowSendMsgDialog = ShowSendMsgDialog(this, "此短信将由示例平台审核通过后发送，<b>请确保发内容为非营销或纯正规通知短信</b>，否则将面临封号、押金及余额不退还，重者追究法律责任。")
            }
            mShowSendMsgDialog?.setCall(this)
            mShowSendMsgDialog?.show()
        }
    }

    //展示短信预览
    private fun showSMSPreview(content: String) {
        if (mSMSPreviewPopupWindows == null) {
            mSMSPreviewPopupWindows = SMSPreviewPopupWindows(this)
        }
        mSMSPreviewPopupWindows?.setContent(content)
        mSMSPreviewPopupWindows?.showPopupWindow(window)
    }

    //编号设置
    private fun toEditNum(num: String?, currentModel: Boolean) {
        // The second extra tells the numbering screen whether it was opened from the top code
        // (true) or from a row (false); the result comes back under 1090.
        startActivityForResult(Intent(this, NumberSettingActivity::class.java).putExtra("number", num).putExtra("isCanEditType", currentModel), 1090)
    }

    //添加变量模板
    private fun saveTemp() {
        showLoading()
        // Saves the current box text as a template, with the loading view shown until the request
        // ends.
        ApiManager.getInstance().requestSaveContentToTemp(findViewById<EditText>(R.id.inputContent).text.toString()).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<String>>() {
            override fun onFailure(t: ApiException?) {
                dismissLoadingView()
                ToastUtils.showToastLong("添加失败")
            }

            override fun onSuccess(t: BaseResponse<String>) {
                dismissLoadingView()
                ToastUtils.showToastLong("已添加为下发模板")
            }

            override fun onNetWorkError() {
                dismissLoadingView()
                ToastUtils.showToastLong("网络链接失败")
            }

            override fun onSubscribe(d: Disposable) {
                // Registered with the base class's disposable tracking.
                addDisposable(d)
            }

        })
    }

    /**
     * Always loads the VIP audit status and the template variable examples. A stored draft loads
     * its own data, and its channels are set by onStoreSMS; otherwise a template (the indexed or
     * the default one) and the saved send channels are requested.
     */
    override fun requestData() {
        requestUserVipStatus()
        if (isFromStore) {//请求仓库对象
            // Assumes the STORE_SMS extra holds a StoreSms whenever is_from_store is true.
            presenter?.requestStoreSMS((intent.getSerializableExtra("STORE_SMS") as StoreSms).id)
        } else {
            // A voice command (用模板N) names the N-th send template, used in place of the default one.
            val index = intent.getIntExtra("index", 0)
            if (index > 0) requestIndexTemplate(index) else presenter?.requestGetDefaultTemplateText()
            presenter?.requestGetSendWay()
        }
        // Each outcome dismisses the loading popup; only success stores the example values used by
        // the preview.
        ApiManager.getInstance().requestTemplateCodeVarInfo().compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<TemplateCodeVarInfo>>() {
            override fun onFailure(t: ApiException?) {
                loadingPopupWindows?.dismissPopupWindows()

            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<TemplateCodeVarInfo>) {
                loadingPopupWindows?.dismissPopupWindows()
                t.data?.also {
                    templateCodeVarInfo = it
                }
            }

            override fun onNetWorkError() {
                loadingPopupWindows?.dismissPopupWindows()
                ToastUtils.showToastShot("请检查网络")
            }

        })
    }

    /** Applies the [index]-th of the send templates (the list SelectTemplateActivity offers), else the default one. */
    private fun requestIndexTemplate(index: Int) {
        // index counts from 1, so template N is element N-1 of the returned list. A missing entry
        // or a failed request falls back to the default template, while a network error only shows
        // a toast.
        ApiManager.getInstance().requestSelectContentTemplateList(1, index).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<TemplateModel>>() {
            override fun onFailure(t: ApiException?) {
                presenter?.requestGetDefaultTemplateText()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<TemplateModel>) {
                t.data?.data?.getOrNull(index - 1)?.let { onTemplate(it) } ?: presenter?.requestGetDefaultTemplateText()
            }

            override fun onNetWorkError() {
                ToastUtils.showToastShot("请检查网络")
            }
        })
    }

    private fun setSendWay() {
        // Sends 1 or 0 per channel, in the order SMS, flash, voice.
        presenter?.requestSetSendWay(if (findViewById<ImageView>(R.id.ivSms).isSelected) 1 else 0, if (findViewById<ImageView>(R.id.ivSanXin).isSelected) 1 else 0, if (findViewById<ImageView>(R.id.ivYunHu).isSelected) 1 else 0)
    }

    /**
     * repeatMap sits on the NumSettingUtils singleton, so it is cleared here so that the next
     * visit does not start with this visit's duplicate counts. Recording is also stopped, the
     * sound pool released and the input sound turned off.
     */
    override fun onDestroy() {
        super.onDestroy()
        NumSettingUtils.getInstance().repeatMap.clear()
        BaiduASRUtilsNew.stopRecording()
        SoundPoolHelper.getInstance().release()
        YLBApplication.getInstance()?.setIsPlaySound(false)
    }

    /**
     * Event 0 and event 1 track whether recording is running. For event 2, the formatted text is
     * taken as a phone number only when it ends in "。": that final character is removed and the
     * rest validated, and a valid number is inserted with isAutoInsert set. The text "finish"
     * stops recording and starts it again.
     */
    private fun initBaidu() {
        BaiduASRUtilsNew.registeredCallBack(object : BaiduASRCallback<Int, String> {
            override fun onSingleCallback(t: Int?, p: String?) {
                when (t) {
                    0 -> {
                        isRec = true
                    }
                    1 -> {
                        isRec = false
                    }
                    2 -> {
                        StringUtils.formatRecContent(p!!)?.also {
                            LogUtils.d("录入的内容为 $it")

                            if (!TextUtils.isEmpty(it)) {
                                if (it.endsWith("。")) {
                                    val phoneNumber = it.substring(0, it.length - 1)
                                    if (StringUtils.isPhoneNumberValid(phoneNumber)) {
                                        insert(listOf(phoneNumber), true)
                                    } else {
                                        ToastUtils.showCustomToast("错误手机号")
                                    }
                                }
                                if (it == "finish") {
                                    BaiduASRUtilsNew.stopRecording()
                                    BaiduASRUtilsNew.startRecording()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Only the rows' kind and the list size are used here: blackCount becomes the number of rows
     * of kind 0, and the label shows the total number of rows.
     */
    fun getPhoneCount() {
        val countMap = ArrayMap<String, Int>()
        var count = 0
        for (model in sendSMSModels) {
            if (model.kind == 0) {
                count += 1
            }
            countMap[model.phone] = if (countMap[model.phone] != null) countMap[model.phone]!!.plus(1) else 1
        }
        blackCount = count
        findViewById<TextView>(R.id.tvSun).text = "${getString(R.string.send_count_to, sendSMSModels.size)}"
    }

    //改变重复状态
    private fun changePhoneRepeat(phone: String, isRepeat: Boolean) {
        // Updates every row holding the number and refreshes each one on its own.
        for (p in 0 until sendSMSModels.size) {
            if (phone == sendSMSModels[p].phone) {
                sendSMSModels[p].hasRepeat = isRepeat
                sendAdapter?.notifyItemChanged(p)
            }

        }
    }

    private fun insert(phones: List<String>, isAutoInsert: Boolean = false) {
        // The list is copied and inserted by insertPhones in a main-dispatcher coroutine, so
        // insert returns before the rows are added.
        GlobalScope.launch(Dispatchers.Main) {
            insertPhones(phones.toMutableList(), isAutoInsert)
        }
    }

    override fun createPresenter(): ISendSMSPresenter {
        return SendSMSPresenterImpl(this)
    }

    /**
     * The template is kept for later comparison and sending; the box shows its content converted
     * by getTemplateText.
     */
    override fun onTemplate(template: Template) {
        this.template = template
        findViewById<EditText>(R.id.inputContent).setText(StringUtils.getTemplateText(template.content))
    }

    override fun onSendSmsWay(sendSmsWay: CommonModel) {
        // A channel's tile is selected only when its status is exactly 1.
        setViewStatus(1, sendSmsWay.smsStatus == 1)
        setViewStatus(2, sendSmsWay.flashMsgStatus == 1)
        setViewStatus(3, sendSmsWay.voiceStatus == 1)
    }

    override fun onSendSuccess() {
        // Sent with no draft save pending: "sent" toast. isSend false with no save pending:
        // "saved" toast. A pending draft save from toStepSend: no toast. The activity closes in
        // every case.
        if (isSend && !isGoPrestore) {
            ToastUtils.showCustomToast("发送成功")
        } else {
            if (!isGoPrestore) {
                ToastUtils.showCustomToast("预存成功")
            }

        }
        finish()
    }

    override fun onStoreSMS(storeSms: StoreSms) {
        // The draft's template fields become the current template, and its schedule text, when
        // present, replaces the time label.
        template = Template(storeSms.templateId, storeSms.templateName, storeSms.templateContent)
        findViewById<EditText>(R.id.inputContent).setText(StringUtils.getTemplateText(storeSms.templateContent))
        if (!TextUtils.isEmpty(storeSms.scheduleTime)) {
            findViewById<TextView>(R.id.tvTime).text = "${storeSms.scheduleTime}"
        }

        // noticeType uses the same 1–7 channel code that getCBChecked produces.
        setChecked(storeSms.noticeType)
        storeSms.draftDetailList?.takeIf { it.isNotEmpty() }?.also {
            // Draft rows are inserted on the main dispatcher only when the draft has detail rows.
            GlobalScope.launch(Dispatchers.Main) {
                insertStoredSms(storeSms)
            }
        }
    }

    override fun onUserPhoneStatus(userPhoneStatusModel: UserPhoneStatusModel?) {
        // No dispatcher is given, so the update runs on Dispatchers.Default.
        GlobalScope.launch {
            userPhoneStatusModel?.let { UserPhoneStatusUpdater(this@SendSMSNewActivity, it).update() }
        }
    }

    override fun onBackPressed() {
        // With rows, a template and non-empty text, the text is copied into the template and the
        // draft dialog is shown instead of leaving. Its confirm callback, toStepSend, saves the
        // draft and closes the screen.
        if (sendSMSModels.size > 0 && template != null && !TextUtils.isEmpty(findViewById<EditText>(R.id.inputContent).text.toString())) {
            template?.also {
                it.content = findViewById<EditText>(R.id.inputContent).text.toString()
            }
            if (mShowSendNotificationDialog == null) {
                mShowSendNotificationDialog = ShowSendNotificationDialog(this, "是否将编辑过的内容存为草稿")
                mShowSendNotificationDialog?.setCall(this)
            }
            mShowSendNotificationDialog?.show()
            return
        }
        super.onBackPressed()
    }

    //发送方式
    private fun getCBChecked(): Int {
        val sendSMS = if (findViewById<ImageView>(R.id.ivSms).isSelected) 1 else 0
        val yunhu = if (findViewById<ImageView>(R.id.ivYunHu).isSelected) 1 else 0
        val shanxin = if (findViewById<ImageView>(R.id.ivSanXin).isSelected) 1 else 0
        return if (sendSMS == 1 && yunhu == 0 && shanxin == 0) {
            1
        } else if (sendSMS == 0 && yunhu == 1 && shanxin == 0) {
            2
        } else if (sendSMS == 1 && yunhu == 1 && shanxin == 0) {
            3
        } else if (sendSMS == 0 && yunhu == 0 && shanxin == 1) {
            4
        } else if (sendSMS == 1 && yunhu == 0 && shanxin == 1) {
            5
        } else if (sendSMS == 0 && yunhu == 1 && shanxin == 1) {
            6
        } else if (sendSMS == 1 && yunhu == 1 && shanxin == 1) {
            7
        } else {
            1
        }
    }

    /**
     * Reverse of getCBChecked: codes 1–7 set the three tiles, and any other value leaves them
     * unchanged.
     */
    private fun setChecked(checked: Int) {

        when (checked) {
            1 -> {
                setViewStatus(1, true)
                setViewStatus(2, false)
                setViewStatus(3, false)
            }
            2 -> {
                setViewStatus(1, false)
                setViewStatus(2, false)
                setViewStatus(3, true)
            }
            3 -> {
                setViewStatus(1, true)
                setViewStatus(2, false)
                setViewStatus(3, true)
            }
            4 -> {
                setViewStatus(1, false)
                setViewStatus(2, true)
                setViewStatus(3, false)
            }
            5 -> {
                setViewStatus(1, true)
                setViewStatus(2, true)
                setViewStatus(3, false)
            }
            6 -> {
                setViewStatus(1, false)
                setViewStatus(2, true)
                setViewStatus(3, true)
            }
            7 -> {
                setViewStatus(1, true)
                setViewStatus(2, true)
                setViewStatus(3, true)
            }
        }
    }

    private fun setListMobile(mobiles: String) {

        // Splits on commas only; empty pieces from back-to-back separators are passed on as they
        // are.
        val operateArray = if (mobiles.indexOf(",") != -1) mobiles.split(",") else arrayListOf(mobiles)
        if (operateArray.isNotEmpty()) {
            insert(operateArray)
        }
    }

    /**
     * Tag 1 is SMS, tag 2 is flash, and any other tag is voice. The selected flag, the state icon
     * and the background change together.
     */
    private fun setViewStatus(tag: Int, isSelect: Boolean) {
        when (tag) {
            1 -> {
                if (isSelect) {
                    findViewById<ImageView>(R.id.ivSms).isSelected = true
                    findViewById<ImageView>(R.id.ivSmsState).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.flSms).setBackgroundResource(R.drawable.bg_circle_blue_r_b)
                } else {
                    findViewById<ImageView>(R.id.ivSms).isSelected = false
                    findViewById<ImageView>(R.id.ivSmsState).visibility = View.INVISIBLE
                    findViewById<FrameLayout>(R.id.flSms).setBackgroundResource(R.drawable.bg_circle_gray_r_b)
                }
            }
            2 -> {
                if (isSelect) {
                    findViewById<ImageView>(R.id.ivSanXin).isSelected = true
                    findViewById<ImageView>(R.id.ivSanXinState).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.flSX).setBackgroundResource(R.drawable.bg_circle_blue_r_b)
                } else {
                    findViewById<ImageView>(R.id.ivSanXin).isSelected = false
                    findViewById<ImageView>(R.id.ivSanXinState).visibility = View.INVISIBLE
                    findViewById<FrameLayout>(R.id.flSX).setBackgroundResource(R.drawable.bg_circle_gray_r_b)
                }
            }
            else -> {
                if (isSelect) {
                    findViewById<ImageView>(R.id.ivYunHu).isSelected = true
                    findViewById<ImageView>(R.id.ivYHState).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.flYH).setBackgroundResource(R.drawable.bg_circle_blue_r_b)
                } else {
                    findViewById<ImageView>(R.id.ivYunHu).isSelected = false
                    findViewById<ImageView>(R.id.ivYHState).visibility = View.INVISIBLE
                    findViewById<FrameLayout>(R.id.flYH).setBackgroundResource(R.drawable.bg_circle_gray_r_b)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's id, content and name are copied into the existing template. With no
        // template loaded, the values are not kept and the box is set to null text, which leaves
        // it empty.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.also {
                template?.also { tmodel ->
                    tmodel.id = data.getIntExtra("id", 0)
                    tmodel.content = data.getStringExtra("content") ?: ""
                    tmodel.name = data.getStringExtra("name") ?: ""
                }
                findViewById<EditText>(R.id.inputContent).setText(template?.content?.let { content -> StringUtils.getTemplateText(content) })
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Type 0 returns selected group names, which are resolved to phones on the server. Any
            // other type returns free text, in which spaces and newlines become commas before
            // splitting.
            data?.also {
                val type = it.getIntExtra("type", -1)
                if (type == 0) {
                    val selectedNames = it.getStringArrayListExtra("phones")
                    getGroupPhones(selectedNames)
                } else {
                    val phone = it.getStringExtra("phones")?.replace(" ", ",")?.replace("\n", ",")
                    if (it.getStringExtra("phones") != null) {
                        setListMobile(phone!!)
                    }
                }

            }


        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // A non-empty list in the bundle is preferred; otherwise a single non-empty "phone"
            // extra is inserted.
            if ((data?.getBundleExtra("bundle")?.getSerializable("phones") as ArrayList<String>?)?.isNotEmpty() == true) {
                (data?.getBundleExtra("bundle")?.getSerializable("phones") as ArrayList<String>).also {
                    insert(it)
                }
            } else if (data?.getStringExtra("phone") != null && !TextUtils.isEmpty(data?.getStringExtra("phone"))) {
                insert(listOf(data?.getStringExtra("phone")!!))
            }
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {//创建顾客
            if (data != null) {
                // The new customer's name fields are copied into the row chosen in the adapter's
                // event 3, then the row is refreshed and currentPos reset.
                val currentUser = data.getSerializableExtra("current_user") as Customer
                sendSMSModels[currentPos].name = currentUser.name
                sendSMSModels[currentPos].honorificTitle = currentUser.honorificTitle.toString()
                sendSMSModels[currentPos].shortName = currentUser.shortName
                sendSMSModels[currentPos].surname = currentUser.surname
                sendAdapter?.notifyItemChanged(currentPos)
                currentPos = -1
            }
        } else if (requestCode == 1090 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //是否修改当前
                val currentModel = data.getBooleanExtra("is_edit_current_pos", false)
                val num = data.getStringExtra("number")
                if (currentModel) {
                    if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                        if (currentPos == -1) {
                            codeText = num!!
                        } else {
                            sendSMSModels[currentPos].code = num!!
                        }
                    } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                        val mCalendar = Calendar.getInstance()
                        val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
                        val dayStr = if (day < 10) "0$day" else "$day"
                        if (currentPos == -1) {
                            codeText = num!!
                        } else {
                            sendSMSModels[currentPos].code = "$dayStr-$num"
                        }
                    } else {
                        if (currentPos == -1) {
                            codeText = num!!
                        } else {
                            sendSMSModels[currentPos].code = num!!
                        }
                    }
                    // Refreshes the top label even when only a row was edited.
                    findViewById<TextView>(R.id.tvNumbering).text = codeText

                    sendAdapter?.notifyDataSetChanged()
                } else {
                    if (sendSMSModels.size > 0) {
                        // Otherwise the whole list is renumbered from the newly configured start.
                        // The oldest row (the last index) takes the start and each newer row one
                        // more, so three rows with start 10 get 10, 11 and 12 from the tail to the
                        // head.
                        for (calPos in sendSMSModels.size - 1 downTo 0) {
                            Log.i("inffs", "onActivityResult: $calPos")
                            if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                                sendSMSModels[calPos].codeTemp = NumSettingUtils.getInstance().getNumber() + (sendSMSModels.size - 1 - calPos)
                                sendSMSModels[calPos].code = "${sendSMSModels[calPos].codeTemp}"
                            } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                                sendSMSModels[calPos].codeTemp = NumSettingUtils.getInstance().getDateNumber() + (sendSMSModels.size - 1 - calPos)
                                val mCalendar = Calendar.getInstance()
                                val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
                                val dayStr = if (day < 10) "0$day" else "$day"
                                sendSMSModels[calPos].code = dayStr + "-" + "${if (sendSMSModels[calPos].codeTemp > NumSettingUtils.getInstance().maxCode) sendSMSModels[calPos].codeTemp - NumSettingUtils.getInstance().maxCode else sendSMSModels[calPos].codeTemp}"
                            } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
                                val phone = sendSMSModels[calPos].phone
                                var lastFourNum = "手机尾号"
                                if (!TextUtils.isEmpty(phone)) {
                                    // Takes the last four characters of the phone.
                                    lastFourNum = phone?.subSequence(phone.length - 4, phone.length).toString()
                                }
                                val mCalendar = Calendar.getInstance()
                                val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
                                val dayStr = if (day < 10) "0$day" else "$day"
                                sendSMSModels[calPos].code = dayStr + "-" + lastFourNum
                            } else {
                                // Manual mode keeps each row's code, with empty text for a missing
                                // one.
                                sendSMSModels[calPos].code = if(!TextUtils.isEmpty(sendSMSModels[calPos].code)){
                                    sendSMSModels[calPos].code
                                }else{
                                    ""
                                }
                            }
                        }

                        // One above the head row's codeTemp; with 10, 11, 12 from the example
                        // above, codeNumber becomes 13.
                        codeNumber = sendSMSModels[0].codeTemp + 1
                    } else {
                        // With an empty list, codeNumber restarts from the configured start.
                        if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
                            codeNumber = NumSettingUtils.getInstance().getNumber()
                        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
                            codeNumber = NumSettingUtils.getInstance().getDateNumber()
                        }
                    }
                    updateTopCode()
                    sendAdapter?.notifyDataSetChanged()
                }
            }
            // Reset for any 1090 result, whether or not data came back.
            currentPos = -1

        }
    }


    private fun getGroupPhones(names: ArrayList<String>?) {
        names?.also {
            // Joins the names with commas and removes the trailing one, so ["A","B"] becomes
            // "A,B".
            val groupNameString = StringBuilder().apply {
                for (name in names) {
                    append("$name,")
                }
            }.run { deleteCharAt(length - 1) }.toString()
            showLoading()
            ApiManager.getInstance().requestGroupsUsers(groupNameString).compose(
                SchedulersUtil.applyApiSchedulers()
            ).subscribe(GroupPhonesSubscriber(this))
        }

    }


    override fun toStep(type: Int) {
        // Only type 1 with a loaded template sends. The current box text is copied into the
        // template first, so the edited content is what gets sent together with the channel code,
        // the rows and timing.
        if (type == 1 && template != null) {
            val currentTemplate = template as Template
            currentTemplate.content = findViewById<EditText>(R.id.inputContent).text.toString()
            isSend = true
            presenter?.requestSendSMS(getCBChecked(), sendSMSModels, timing, currentTemplate.name
                    ?: "", currentTemplate.content, currentTemplate.id)
        }
    }

    override fun toStepSend(type: Int) {
        // Type 1 marks a pending save, which silences onSendSuccess's toasts, and saves the draft
        // when a template exists. The activity closes for any type.
        if (type == 1) {
            isGoPrestore = true
            if (template != null) {
                val currentTemplate = template as Template
                presenter?.requestSMSSave(getCBChecked(), sendSMSModels, timing, currentTemplate.name
                        ?: "", currentTemplate.content, currentTemplate.id)
            }
        }
        finish()
    }

    private fun requestUserVipStatus() {
        ApiManager.getInstance().requestUserVipStatus().compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<UserVipStatusModel>>() {
            override fun onFailure(t: ApiException?) {

            }

            override fun onSubscribe(d: Disposable) {
                disposableList.add(d)
            }

            // Only a non-null response sets auditStatus; failures and network errors leave it at
            // its previous value, -1 until the first success.
            override fun onSuccess(t: BaseResponse<UserVipStatusModel>) {
                val mUserVipStatus = t.data
                if (mUserVipStatus != null) {
                    auditStatus = mUserVipStatus.auditStatus!!
                }
            }

            override fun onNetWorkError() {

            }

        })
    }

    //监听键盘
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // A drop in height larger than a third of the screen width is taken as the keyboard
        // opening; with a 1080-pixel width that means more than 360. Recording is stopped then, so
        // speech and typing do not run at the same time.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > ScreenUtils.widthPixels(this) / 3) {
            //布局高度缩小超过屏幕宽度的三分之一，认为软键盘弹出
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            if (recyclerView != null && isRec) {//正在识别中关闭
                BaiduASRUtilsNew.stopRecording()
                startScanRecAnima(false)
            }
        }
    }

    /**
     * Code shown above the list, and the code manual-entry rows receive.
     */
    var codeText = ""
    fun updateTopCode() {
        Log.i("inffs", "updateTopCode: "+codeNumber)
        // Natural: "12", or "1" for 101 when maxCode is 100. Date-natural: two-digit day, a dash
        // and the wrapped number, such as "05-12" on the 5th. Date-phone: the day followed by a
        // fixed placeholder. Any other mode: empty.
        if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
            codeText = "${if (codeNumber > NumSettingUtils.getInstance().maxCode) codeNumber - NumSettingUtils.getInstance().maxCode else codeNumber}"
        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
            val mCalendar = Calendar.getInstance()
            val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
            val dayStr = if (day < 10) "0$day" else "$day"
            codeText = "$dayStr-${if (codeNumber > NumSettingUtils.getInstance().maxCode) codeNumber - NumSettingUtils.getInstance().maxCode else codeNumber}"
        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
            val mCalendar = Calendar.getInstance()
            val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
            val dayStr = if (day < 10) "0$day" else "$day"
            codeText = "$dayStr-手机尾号"
        }else{
            codeText = ""
        }
        // The view is written through the main dispatcher, after the insert in progress.
        GlobalScope.launch (Dispatchers.Main){
            findViewById<TextView>(R.id.tvNumbering).text =codeText
        }

    }

    /**
     * The duplicate check runs first. With de-duplication off, a number already present is added
     * with hasRepeat set and its count raised. A valid number is then given a code for the active
     * mode and put at the head of the list, and the top code is refreshed.
     */
    fun insertModel(phone: UserBlackAndContactModel) {
        var hasRepeat = false
        // The stored remove_duplicate value is forced to a non-null Boolean here.
        if (!((SharedPreferencesUtils.getInstance().getValue("remove_duplicate", 3) as Boolean?)!!)) {//未开启去重
            if (NumSettingUtils.getInstance().repeatMap.get(phone.mobile) != null) {
                hasRepeat = true
                NumSettingUtils.getInstance().repeatMap[phone.mobile.toString()] = NumSettingUtils.getInstance().repeatMap.get(phone.mobile)?.plus(1) ?: 1
            } else {
                NumSettingUtils.getInstance().repeatMap[phone.mobile.toString()] = 1
            }
        } else {
            // With de-duplication on, an existing number is never added. A sound plays, and the
            // notice is posted to the main thread.
            if (NumSettingUtils.getInstance().repeatMap.get(phone.mobile) != null) {
                SoundPoolHelper.getInstance().playAssets("duplicate_number.mp3", 0, 0, 1f)
                GlobalScope.launch (Dispatchers.Main){
                    insertDuplicateToast()
                }
                return
            } else {
                NumSettingUtils.getInstance().repeatMap[phone.mobile.toString()] = 1
            }
        }
        // Runs after repeatMap was updated, so an invalid number has already been counted when it
        // is dropped here.
        if (!StringUtils.isPhoneNumberValid(phone.mobile.toString())) {
            return
        }

        val sendSMSModel = SendSMSModel()
        sendSMSModel.phone = phone.mobile.toString()
        sendSMSModel.hasRepeat = hasRepeat
        sendSMSModel.kind = phone.kind
        sendSMSModel.contactId = phone.contactId
        sendSMSModel.name = phone.name.toString()
        sendSMSModel.honorificTitle = phone.honorificTitle.toString()
        sendSMSModel.shortName = phone.shortName.toString()
        sendSMSModel.surname = phone.surname.toString()
        // Natural mode uses codeNumber and moves it on by one, storing the number without the
        // maxCode wrap. Date-natural also moves it on but wraps the number it shows.
        if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Natural_number) {
            sendSMSModel.codeTemp = codeNumber
            codeNumber = sendSMSModel.codeTemp + 1
            sendSMSModel.code = "${sendSMSModel.codeTemp}"
        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Natural_number) {
            sendSMSModel.codeTemp = codeNumber
            codeNumber = sendSMSModel.codeTemp + 1
            val mCalendar = Calendar.getInstance()
            val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
            val dayStr = if (day < 10) "0$day" else "$day"
            sendSMSModel.code = "$dayStr-${if (sendSMSModel.codeTemp > maxCode) "${sendSMSModel.codeTemp - maxCode}" else "${sendSMSModel.codeTemp}"}"
        } else if (NumSettingUtils.getInstance().type == NumSettingUtils.getInstance().TYPE_Date_Phone_number) {
            val mCalendar = Calendar.getInstance()
            val day: Int = mCalendar.get(Calendar.DAY_OF_MONTH)
            val dayStr = if (day < 10) "0$day" else "$day"
            // Day prefix plus the last four characters of the mobile number.
            sendSMSModel.code = "$dayStr-${phone.mobile?.subSequence(phone.mobile.toString().length - 4, phone.mobile.toString().length)}"
        } else {
            // Manual-entry mode copies the current top code, which the entry handlers require to
            // be non-empty.
            sendSMSModel.code = codeText
        }
        // Index 0 keeps the newest row first, which the delete and renumber loops rely on.
        sendSMSModels.add(0, sendSMSModel)

        // Shows the code the next insert will get.
        updateTopCode()
    }





}
