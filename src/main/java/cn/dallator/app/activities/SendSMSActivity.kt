/*
 * Builds a batch of phone numbers and sends or pre-stores them with a message template through the
 * presenter. Numbers come from typed input, a scan screen, batch import, speech input, launch
 * extras or a stored record; every path calls getStartPosition, then insert for each number, then
 * checkPhones. checkPhones classifies the front of sendSMSModels off the main thread and then
 * recounts through getPhoneCount, which sets blackCount for the send check. repeatMap is shared by
 * insert and the delete callback to track duplicates, and the three send-type checkboxes are
 * encoded as codes 1 to 7 for the presenter.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.View.OnFocusChangeListener
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.SendSMSAdapter
import cn.dallator.app.base.MvpBaseActivity
import cn.dallator.app.interfaces.PhoneFormatTextWatcher
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.mvp.presenter.ISendSMSPresenter
import cn.dallator.app.mvp.presenter.SendSMSPresenterImpl
import cn.dallator.app.mvp.view.ISendSMSView
import cn.dallator.app.utils.MobileKindsUtils
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.SoundPoolHelper
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.dialog.CommonPopupWindows
import cn.dallator.app.widget.dialog.HomeRecPopupWindows
import cn.dallator.app.widget.dialog.SelectNumStartPopupWindowsNew
import cn.dallator.app.widget.dialog.SelectSendDatePopupWindows

import com.baidu.aip.asrwakeup3.core.BaiduASRCallback
import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.networkapi.api.model.StoreSms
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel
import com.dalvovex.networkapi.utils.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Receives presenter results through the ISendSMSView callbacks. Each one updates sendSMSModels,
 * template or the checkboxes on the main thread.
 */
class SendSMSActivity : MvpBaseActivity<ISendSMSPresenter>(), ISendSMSView {

    /**
     * Set once from the intent in initView. requestData uses it to choose between loading a stored
     * record and loading the default template and send way.
     */
    private var isFromStore = false
    /**
     * Filled by onTemplate or onStoreSMS and edited in place by a template pick. Send, save and
     * back-press saving do nothing while it is null, because each runs through template?.run or
     * template?.let.
     */
    var template: Template? = null
    /**
     * Created once in initListener and reused. onKeyDown closes it on back while it is showing.
     */
    private var selectNumStartPopupWindowsNew: SelectNumStartPopupWindowsNew? = null
    private var selectSendDatePopupWindows: SelectSendDatePopupWindows? = null
    private var storeSMSId = 0
    var sendSMSAdapter: SendSMSAdapter? = null
    /**
     * The same list object is handed to SendSMSAdapter, so every change here must be followed by a
     * notify call. insert adds at index 0, so the newest numbers come first.
     */
    var sendSMSModels = ArrayList<SendSMSModel>()
    /**
     * A value of 0 means no schedule time. The date popup sets it to the picked value or resets it
     * to 0, and all send and save requests pass it on.
     */
    var timing: Long = 0
    /**
     * isSend and isGoPrestore together choose the toast shown in onSendSuccess.
     */
    var isSend: Boolean = true
    private var isGoPrestore = false
    /**
     * startNum and endNum are joined into the etNumStart label. An empty endNum shows only the
     * start.
     */
    private var startNum = "0"
    private var endNum = ""
    private var phoneFormatTextWatcher = PhoneFormatTextWatcher()
    /**
     * Counts how many entries in sendSMSModels share each phone. insert raises the count, the
     * delete callback lowers it, and a count of 2 or more marks those rows with hasRepeat.
     */
    private var repeatMap = HashMap<String, Int>()
    /**
     * Only the recording callback in initBaidu changes this flag, with type 0 setting it and type
     * 1 clearing it. The record button reads it to decide whether to stop or start.
     */
    private var isRec = false
    /**
     * Holds the number of entries with kind 0, written by setSumCont. Above zero, and with the
     * blacklist setting on, sending first shows a confirmation popup.
     */
    var blackCount = 0
    /**
     * Index bound for checkPhones. Callers store the count of numbers they are about to add, and
     * checkPhones rechecks indices 0..endPosition.
     */
    var endPosition = 0

    override fun getLayoutId() = R.layout.activity_send_sms

    override fun createPresenter() = SendSMSPresenterImpl(this)

    override fun initView() {
        // The activity's own intent extras are read here. The later requestData reads the
        // "STORE_SMS" extra separately.
        isFromStore = intent.getBooleanExtra("is_from_store", false)
        storeSMSId = intent.getIntExtra("store_id", 0)
        // The count label starts at zeros until getPhoneCount runs.
        findViewById<TextView>(R.id.tvSun).text = getString(R.string.send_count, 0, 0, 0, 0)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter wraps the live list, so insertions and removals below only need a notify
        // call to appear.
        sendSMSAdapter = SendSMSAdapter(sendSMSModels)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = sendSMSAdapter
        // Registers the recording callback before any button can start recording.
        initBaidu()

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivScanPhone).setOnClickListener {//扫描号码
            val intent = Intent(this, ScanPhoneActivity::class.java)
            intent.putExtra("need_callback", true)
            startActivityForResult(intent, 103)
        }
        findViewById<ImageView>(R.id.ivInputPhone).setOnClickListener {// 手动输入跳入单独页面
            startActivityForResult(Intent(this, BatchImportActivity::class.java),
                    102)
        }
        findViewById<CommonTitleView>(R.id.commonTitleView).setBackIconClick {
            onBackPressed()
        }
        // Popup type 0 sets the start digits and type 1 sets the end. Empty values are ignored. An
        // end of "—" clears endNum, so with startNum "3" the label shows "3".
        if (null == selectNumStartPopupWindowsNew) {//选择开始尾号
            selectNumStartPopupWindowsNew = SelectNumStartPopupWindowsNew(this)
            selectNumStartPopupWindowsNew?.singleCallback = SingleCallback<Int, Any> { type, text -> //0 选择开始尾号 1.选择结束尾号
                if (text != null && (text as String).isNotEmpty()) {
                    when (type) {
                        0 -> startNum = text as String
                        1 -> endNum = if ("—" == text) "" else text as String
                    }
                    findViewById<TextView>(R.id.etNumStart).text = "$startNum$endNum"
                }
            }
        }
        if (null == selectSendDatePopupWindows) {
            selectSendDatePopupWindows = SelectSendDatePopupWindows(this)
            // Type 0 delivers the picked time as a Long, which is stored and shown formatted. Type
            // 1 means send now: timing goes back to 0 and the label resets.
            selectSendDatePopupWindows?.singleCallback = SingleCallback<Int, Any> { type, text ->//0 选择完毕 1 立即发送
                when (type) {
                    0 -> {
                        timing = text as Long
                        findViewById<TextView>(R.id.tvTime).text =
                                TimeUtils.getDetailDate3(text)
                    }
                    1 -> {
                        this.timing = 0
                        findViewById<TextView>(R.id.tvTime).text = getString(R.string.timing_send)
                    }
                }
            }
        }
        phoneFormatTextWatcher = PhoneFormatTextWatcher()
        phoneFormatTextWatcher.isPlaySound = SharedPreferencesUtils.getInstance().getValue("open_input_voice", 3) as Boolean
        // Reads the whole field with spaces removed. A valid number is added at the head and the
        // field is cleared. endPosition is set to 1 first, so checkPhones then reclassifies
        // indices 0 and 1.
        phoneFormatTextWatcher.singlecallback = SingleCallback { _, _ ->//输入手机号 时
            val phone = findViewById<EditText>(R.id.etInputPhone).text.toString().replace(" ", "").trim()
            if (StringUtils.isPhoneNumberValid(phone)) {//合法手机号入库
                getStartPosition(1)
                insert(phone, true)
                findViewById<EditText>(R.id.etInputPhone).setText("")
                checkPhones()
            } else {
                ToastUtils.showCustomToast(R.string.please_input_right_phone_num)
            }
        }

        findViewById<EditText>(R.id.etInputPhone).addTextChangedListener(phoneFormatTextWatcher)

        findViewById<TextView>(R.id.etNumStart).setOnClickListener {
            showSelectStartNum()
        }

        // Copies the popup's dd and endNum values into the label before any choice, so the default
        // range is visible. Inside run, endNum refers to the popup's own property.
        selectNumStartPopupWindowsNew?.run {
            this@SendSMSActivity.startNum = dd.toString()
            if (endNum != null)
                this@SendSMSActivity.endNum = endNum.toString()
            findViewById<TextView>(R.id.etNumStart).text = "${this@SendSMSActivity.startNum}${this@SendSMSActivity.endNum}"
        }

        // Refilling this field with "1" on focus loss keeps it from being left empty.
        findViewById<EditText>(R.id.etNumEnd).onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.etNumEnd).text)) {
                    findViewById<EditText>(R.id.etNumEnd).setText("1")
                }
            }
        }
        // Only type 2, delete, does anything. The repeat count is lowered before removal. A count
        // of 1 drops the key. A count of 2 clears hasRepeat on every row with that phone, since
        // one copy will remain, and sets the count to 1. Higher counts just decrement, so three
        // copies go to 2 and keep their flags.
        sendSMSAdapter?.apply {
            singleCallback = SingleCallback<Int, Any> { type, position -> //2.表示删除
                when (type) {
                    1 -> { }
                    2 -> {
                        val phone = sendSMSModels[position as Int].phone
                        val num = repeatMap[phone]
                        if (num != null) {
                            when (num) {
                                1 -> {
                                    repeatMap.remove(phone)
                                }
                                2 -> {
                                    changePhoneRepeat(phone, false)
                                    repeatMap[phone] = repeatMap[phone]?.let { it - 1 } ?: 1
                                }
                                else -> {
                                    repeatMap[phone] = repeatMap[phone]?.let { it - 1 } ?: 1
                                }
                            }
                        }
                        // The row is removed by its adapter position and the whole list is
                        // refreshed. getPhoneCount then recomputes the totals and blackCount.
                        sendSMSModels.removeAt(position)
                        sendSMSAdapter?.notifyDataSetChanged()
                        getPhoneCount()
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.ibtnGoTemplate)?.setOnClickListener {//前往选择模板
            startActivityForResult(Intent(this, SelectTemplateActivity::class.java),
                    100)
        }

        // The button does not flip isRec itself; the state only changes once the recording
        // callback reports start or stop.
        findViewById<ImageButton>(R.id.ivScanRec)?.setOnClickListener {//语音
            if (isRec) {
                BaiduASRUtilsNew.stopRecording()
                (findViewById<ImageButton>(R.id.ivScanRec).drawable as AnimationDrawable).stop()
                // The animation is stopped before the static image replaces the animated drawable.
                findViewById<ImageButton>(R.id.ivScanRec).setImageResource(R.mipmap.img_send_sms_rec)
            } else {
                // The animated drawable is set before startRecording so that the cast to
                // AnimationDrawable below finds it.
                findViewById<ImageButton>(R.id.ivScanRec).setImageResource(R.drawable.icon_start_rect)
                BaiduASRUtilsNew.startRecording()
                (findViewById<ImageButton>(R.id.ivScanRec).drawable as AnimationDrawable).start()
            }
        }


        // An empty list stops here. Otherwise the blacklist setting and blackCount decide between
        // a confirmation popup and a direct send request.
        findViewById<AppCompatButton>(R.id.btnSend).setOnClickListener {//发送 先判别是否有黑名单号码
            if (sendSMSModels.isEmpty()) {//至少输入一个手机号
                ToastUtils.showCustomToast("至少输入一个手机号")
                return@setOnClickListener
            }
            val isOpen = SharedPreferencesUtils.getInstance().getValue("open_blacklist", 3) as Boolean
            if (isOpen && blackCount > 0) {//弹窗提醒
                // The popup is built once and reused. Its callback reads template and timing when
                // it fires, so later edits are picked up.
                if (commonPopupWindows == null) {
                    commonPopupWindows = CommonPopupWindows(this)
                    commonPopupWindows?.apply {
                        title = "有黑名单用户,否继续消息推送"
                        setRightText("继续发送")
                        singleCallback = SingleCallback { _, isGoOn ->
                            if (isGoOn as Boolean) {
                                template?.let {
                                    isSend = true
                                    // Continuing past the blacklist prompt passes the chosen
                                    // timing, so a schedule time is kept on this path.
                                    presenter?.requestSendSMS(getCBChecked(), sendSMSModels, timing, it.name ?: "", it.content, it.id)
                                }
                            }
                        }
                    }
                }
                commonPopupWindows?.showPopupWindow(window)
            } else {
                // With no prompt needed, sending starts right away using the current send-type
                // code from getCBChecked.
                isSend = true
                template?.run {
                    presenter?.requestSendSMS(getCBChecked(), sendSMSModels, timing, this.name
                            ?: "", this.content, this.id)
                }
            }

        }

        // Pre-store only: isSend is false and isGoPrestore is true, so onSendSuccess shows no
        // toast before finishing.
        findViewById<AppCompatButton>(R.id.btnSave)?.setOnClickListener {//仅预存
            if (sendSMSModels.isEmpty()) {//至少输入一个手机号
                ToastUtils.showCustomToast("至少输入一个手机号")
                return@setOnClickListener
            }
            isSend = false
            isGoPrestore = true
            template?.run {
                presenter?.requestSMSSave(getCBChecked(), sendSMSModels, timing, this.name
                        ?: "", this.content, this.id)
            }
        }

        findViewById<TextView>(R.id.tvTime).setOnClickListener {//打开日期 和时间
            selectSendDatePopupWindows?.showPopupWindow(window.decorView)
        }

        // A list of numbers passed under "bundle"/"phones" at launch is added just as a scan
        // result is.
        var phones = intent.getBundleExtra("bundle")?.getSerializable("phones") as ArrayList<String>?
        if (null != phones && phones.isNotEmpty()) {
            getStartPosition(phones.size)
            for (i in 0 until phones.size) {
                insert(phones[i])
            }
            checkPhones()
        }

        //判别短信类型
        findViewById<AppCompatCheckBox>(R.id.cbSendSMS).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                ToastUtils.showCustomToast("短信类型为必选择顶")
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
            }
        }
        // Unchecking the last remaining option checks cbSendSMS instead and skips the server
        // update. Any other change reports the new set through setSendWay.
        findViewById<AppCompatCheckBox>(R.id.cbShanXin).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked && !findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked) {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                return@setOnCheckedChangeListener
            }
            setSendWay()
        }
        findViewById<AppCompatCheckBox>(R.id.cbYunHu).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked && !findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked) {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                return@setOnCheckedChangeListener
            }
            setSendWay()
        }
    }

    /**
     * Sends three 1/0 flags in the order cbSendSMS, cbShanXin, cbYunHu. This order is not the bit
     * order used by getCBChecked.
     */
    private fun setSendWay() {
        presenter?.requestSetSendWay(if (findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked) 1 else 0,
                if (findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked) 1 else 0,
                if (findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked) 1 else 0)
    }

    /**
     * Sets the flag on every row holding this phone and refreshes each of those rows one by one.
     */
    private fun changePhoneRepeat(phone: String, hasRepeat: Boolean) {
        for (i in 0 until sendSMSModels.size) {
            if (phone == sendSMSModels[i].phone) {
                sendSMSModels[i].hasRepeat = hasRepeat
                sendSMSAdapter?.notifyItemChanged(i)
            }
        }
    }

    /**
     * Only stores the count of numbers about to be inserted. checkPhones clamps it to the list
     * size.
     */
    private fun getStartPosition(newSize: Int) {
        endPosition = newSize
    }

    /**
     * 获取短信类型
     */
    internal fun getCBChecked(): Int {
        var cb1 = if (findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked) 1 else 0
        val cb2 = if (findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked) 1 else 0
        val cb3 = if (findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked) 1 else 0

        if (cb1 == 1 && cb2 == 0 && cb3 == 0)
            return 1
        else if (cb1 == 0 && cb2 == 1 && cb3 == 0)
            return 2
        else if (cb1 == 1 && cb2 == 1 && cb3 == 0)
            return 3
        else if (cb1 == 0 && cb2 == 0 && cb3 == 1)
            return 4
        else if (cb1 == 1 && cb2 == 0 && cb3 == 1)
            return 5
        else if (cb1 == 0 && cb2 == 1 && cb3 == 1)
            return 6
        else if (cb1 == 1 && cb2 == 1 && cb3 == 1)
            return 7
        // Reached only when no box is checked, which falls back to code 1.
        return 1
    }

    /**
     * The reverse of getCBChecked. Codes outside 1..7 leave the boxes as they are.
     */
    private fun setChecked(type: Int) {
        when (type) {
            1 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = false
            }
            2 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = false
            }
            3 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = false
            }
            4 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = true
            }
            5 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = true
            }
            6 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = false
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = true
            }
            7 -> {
                findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = true
                findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = true
            }
        }
    }

    override fun requestData() {
        if (isFromStore) {//云预存 短信
            // The id comes from the StoreSms extra, not from storeSMSId.
            presenter?.requestStoreSMS((intent.getSerializableExtra("STORE_SMS") as StoreSms).id)
        } else {
            presenter?.requestGetDefaultTemplateText()
            presenter?.requestGetSendWay()
        }
    }

    override fun onTemplate(template: Template) {
        this.template = template
        // The edit field shows the content after StringUtils.getTemplateText, while template keeps
        // the raw content that is sent.
        findViewById<EditText>(R.id.inputContent).setText(StringUtils.getTemplateText(template.content))
    }

    override fun onSendSmsWay(sendSmsWay: CommonModel) {
        // Each box is checked only when its server status is exactly 1.
        findViewById<AppCompatCheckBox>(R.id.cbSendSMS).isChecked = sendSmsWay.smsStatus == 1
        findViewById<AppCompatCheckBox>(R.id.cbShanXin).isChecked = sendSmsWay.flashMsgStatus == 1
        findViewById<AppCompatCheckBox>(R.id.cbYunHu).isChecked = sendSmsWay.voiceStatus == 1
    }

    /**
     * Send path: success toast. Save button (isGoPrestore true): no toast. isSend false without
     * isGoPrestore: pre-store toast. The screen finishes in every case.
     */
    override fun onSendSuccess() {
        if (isSend && !isGoPrestore) {
            ToastUtils.showCustomToast("发送成功")
        } else if (!isGoPrestore) {
            ToastUtils.showCustomToast("预存成功")
        }
        finish()
    }

    /**
     * After the default back handling, a non-empty list is saved with the current settings.
     * Setting isGoPrestore makes onSendSuccess finish without a toast.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (sendSMSModels.isNotEmpty()) {//预存
            isGoPrestore = true
            template?.run {
                presenter?.requestSMSSave(getCBChecked(), sendSMSModels, timing, this.name
                        ?: "", this.content, this.id)
            }
        }
    }

    override fun onStoreSMS(storeSms: StoreSms) {
        // The stored record's own id is used as the template id.
        template = Template(storeSms.id, storeSms.templateName, storeSms.templateContent)
        findViewById<EditText>(R.id.inputContent).setText(StringUtils.getTemplateText(storeSms.templateContent))
        if (!TextUtils.isEmpty(storeSms.scheduleTime)) {
            // Only the label shows the stored schedule time; timing keeps its current value.
            findViewById<TextView>(R.id.tvTime).text = storeSms.scheduleTime
        }
        setChecked(storeSms.noticeType)
        // The stored numbers arrive comma-separated and go through the same insert path, including
        // the duplicate rules.
        setListMobile(storeSms.mobiles)
    }

    override fun onUserPhoneStatus(userPhoneStatusModel: UserPhoneStatusModel?) {
        // The kind lookup runs on the main thread, where the list is also changed. The adapter
        // refresh and counters run on Main because views may only be touched there.
        GlobalScope.launch(Dispatchers.Main) {
            // Every row whose phone matches a returned mobile takes that kind, so all duplicate
            // rows are updated.
            if (userPhoneStatusModel?.mobiles != null && userPhoneStatusModel.mobiles.isNotEmpty()) {
                for (i in userPhoneStatusModel.mobiles) {
                    for (k in sendSMSModels) {
                        if (k.phone == i.mobile) {
                            k.kind = i.kind
                        }
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    sendSMSAdapter?.notifyDataSetChanged()
                    getPhoneCount()
                }
            }
        }
    }

    /**
     * Counts entries by kind: 0, 1 and 2. Other kinds appear only in the total size. The local map
     * built here is not read afterwards.
     */
    internal fun getPhoneCount() {
        var i0 = 0
        var i1 = 0
        var i2 = 0
        var repeatMap = ArrayMap<String, Int>()
        for (i in sendSMSModels) {
            if (i.kind == 0) {
                i0++
            }
            if (i.kind == 1) {
                i1++
            }
            if (i.kind == 2) {
                i2++
            }
            if (repeatMap[i.phone] != null) {
                repeatMap[i.phone] = (repeatMap[i.phone] ?: 0) + 1
            }
            repeatMap[i.phone] = (repeatMap[i.phone] ?: 1)
        }
        // Arguments are passed as black = kind 0, unKnown = kind 1, error = kind 2. setSumCont
        // formats them as size, black, error, unKnown, so kinds [0, 2, 1, 1] show 4, 1, 1, 2.
        setSumCont(i0, i1, i2)
    }

    private fun setSumCont(black: Int, unKnown: Int, error: Int) {
        // This count is what the send button compares against zero.
        blackCount = black
        findViewById<TextView>(R.id.tvSun).text = getString(R.string.send_count, sendSMSModels.size, black, error, unKnown)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the input-sound setting each time the screen becomes visible, so changes made
        // elsewhere take effect.
        phoneFormatTextWatcher.isPlaySound = SharedPreferencesUtils.getInstance().getValue("open_input_voice", 3) as Boolean
    }

    override fun onStop() {
        super.onStop()
        // Input sounds stay off while the activity is stopped; onStart reads the setting
        // again.
        phoneFormatTextWatcher.isPlaySound = false
    }

    /**
     * With the remove_duplicate setting on, a known number plays a sound, shows a toast and is not
     * added. With it off, the count rises and every existing copy, plus the new row, is flagged as
     * repeated.
     */
    private fun insert(phone: String, isShowToast: Boolean = false) {
        var isRepeat = false
        var isDuplicate = SharedPreferencesUtils.getInstance().getValue("remove_duplicate", 3) as Boolean//是开启智能去重
        if (isDuplicate) {//开启
            if (null != repeatMap[phone]) {
                SoundPoolHelper.getInstance().playAssets("duplicate_number.mp3", 0, 0, 1.0f)
                //整个列表含有 重复号码
                ToastUtils.showCustomToast("号码重复")
                return
            } else
                repeatMap[phone] = 1
        } else {
            if (null == repeatMap[phone]) {
                repeatMap[phone] = 1
            } else {
                repeatMap[phone] = repeatMap[phone]?.let { it + 1 } ?: 1
                isRepeat = true//含有 重复号码
                changePhoneRepeat(phone, isRepeat)
            }
        }

        // Validity is checked only after repeatMap was updated.
        if (!StringUtils.isPhoneNumberValid(phone)) {
            return
        }

        if (isShowToast) {
            ToastUtils.showCustomGreenToast(phone, 1)
        }

        var sendSMSModel = SendSMSModel()
        sendSMSModel.phone = phone
        sendSMSModel.hasRepeat = isRepeat
        // Inserting at 0 keeps the newest numbers at the front, which is the range checkPhones
        // rechecks.
        sendSMSModels.add(0, sendSMSModel)
        // Each accepted number raises etNumEnd by one; an empty field counts as "1", the value
        // the focus handler fills in.
        var num = findViewById<EditText>(R.id.etNumEnd).text.toString().toIntOrNull() ?: 1
        num += 1
        findViewById<EditText>(R.id.etNumEnd).setText(num.toString())
        // Only the new head row is announced to the adapter, and the list scrolls up to show it.
        sendSMSAdapter?.notifyItemInserted(0)
        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }


    private fun showSelectStartNum() {
        selectNumStartPopupWindowsNew?.showPopupWindow(window.decorView)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes an open number-range popup and consumes the key. Otherwise normal back
        // handling runs.
        return if (keyCode == KeyEvent.KEYCODE_BACK && null != selectNumStartPopupWindowsNew) {//选择尾号弹窗
            if (selectNumStartPopupWindowsNew!!.isShowPopup) {
                selectNumStartPopupWindowsNew?.dismissPopupWindows()
                return true
            }
            super.onKeyDown(keyCode, event)
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The picked template's fields are copied into the existing template object. If none
            // was loaded, the assignments do nothing and the text field is cleared.
            requestCode == 100 && resultCode == Activity.RESULT_OK -> {//选择短信模板后
                data?.run {
                    template?.id = getIntExtra("id", 0)
                    template?.content = getStringExtra("content") ?: ""
                    template?.name = getStringExtra("name") ?: ""
                    findViewById<EditText>(R.id.inputContent).setText(template?.content?.let { StringUtils.getTemplateText(it) })
                }
            }
            requestCode == 102 && resultCode == Activity.RESULT_OK -> {
                // Spaces and newlines become commas, so "a b\nc" turns into "a,b,c" for
                // setListMobile to split.
                val value = data?.getStringExtra("phone")?.replace(" ", ",")?.replace("\n", ",")
                if (value != null) {
                    setListMobile(value)
                }
            }
            // A scan returns either a list under "bundle"/"phones" or a single "phone" string. The
            // single case inserts only a non-empty value but always calls checkPhones.
            requestCode == 103 && resultCode == Activity.RESULT_OK //扫描完毕
            -> {
                var phones = data?.getBundleExtra("bundle")?.getSerializable("phones") as ArrayList<String>?
                if (null != phones && phones.isNotEmpty()) {
                    getStartPosition(phones.size)
                    for (i in 0 until phones.size) {
                        insert(phones[i])
                    }
                    checkPhones()
                } else {//扫描单个号码
                    var phone = data?.getStringExtra("phone")
                    if (!TextUtils.isEmpty(phone)) {
                        getStartPosition(1)
                        insert(phone!!)
                    }
                    checkPhones()
                }
            }
        }
    }

    private fun checkPhones() {
        // Keeps the range below inside the list. On an empty list endPosition becomes
        // -1 and the range is empty.
        if (endPosition >= sendSMSModels.size) {
            endPosition = sendSMSModels.size - 1
        }
        // toList copies the list but shares the model objects, so kinds set later land on the rows
        // the adapter shows.
        val models = sendSMSModels.subList(0, endPosition + 1).toList()
        // The lookup runs on the default coroutine dispatcher. Kinds are then written on Main,
        // matched by index to the copied models.
        GlobalScope.launch {
            val kinds = models.map { MobileKindsUtils.isInLocalMobiles(it.phone) }
            GlobalScope.launch(Dispatchers.Main) {
                for (i in models.indices) {
                    models[i].kind = kinds[i]
                }
                sendSMSAdapter?.notifyDataSetChanged()
                getPhoneCount()
            }
        }

    }

    /**
     * 设置多个手机号
     */
    private fun setListMobile(mobiles: String) {
        // endPosition becomes the number of pieces. For example, "a,b,c" gives 3, and checkPhones
        // then rechecks indices 0..3 after the inserts.
        val phoneList = mobiles.split(",")
        if (phoneList!!.isNotEmpty()) {
            getStartPosition(phoneList.size)
            for (i in phoneList) {
                insert(i)
            }
            checkPhones()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any recording and releases the shared sound pool when the screen is destroyed.
        BaiduASRUtilsNew.stopRecording()
        SoundPoolHelper.getInstance().release()
    }

    private fun initBaidu() {
        // Type 0 means recording started and type 1 means it stopped; both update isRec. Type 2
        // delivers recognised text, which is formatted by StringUtils.formatRecContent.
        BaiduASRUtilsNew.registeredCallBack(object : BaiduASRCallback<Int, String> {
            override fun onSingleCallback(type: Int?, content: String?) {
                when (type) {
                    0 -> {
                        isRec = true
                    }
                    1 -> {
                        isRec = false
                    }
                    2 -> {
                        StringUtils.formatRecContent(content!!)?.run {
                            LogUtils.d("录入的内容为 $this")
                            if (!TextUtils.isEmpty(this)) {
                                // Only text ending in a full-width comma counts as a finished
                                // number. The comma is removed before validation and insertion.
                                if (endsWith("，")) {
                                    var phone = substring(0, length - 1)
                                    if (StringUtils.isPhoneNumberValid(phone)) {//合法手机号入库
                                        getStartPosition(1)
                                        insert(phone, true)
                                        checkPhones()
                                    } else {
                                        ToastUtils.showCustomToast("错误手机号")
                                    }
                                }
                                // A result of "finish" restarts recording.
                                if (this == "finish") {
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
     * The popup is created lazily and reused. Its type 2 text is accepted only when it ends with
     * "。", which is removed before the number is validated.
     */
    private var homeRecPopupWindows: HomeRecPopupWindows? = null
    private fun showHomeRecPopupWindows() {
        if (homeRecPopupWindows == null) {
            homeRecPopupWindows = HomeRecPopupWindows(this)
            homeRecPopupWindows?.isFromSend = true
            homeRecPopupWindows?.singleCallback = SingleCallback<Int, Any> { type, extra ->
                when (type) {
                    2 -> {
                        (extra as String).run {
                            if (!TextUtils.isEmpty(this.toString()) && this.toString().endsWith("。")) {
                                var phone = substring(0, length - 1)
                                if (StringUtils.isPhoneNumberValid(phone)) {//合法手机号入库
                                    getStartPosition(1)
                                    insert(phone, true)
                                    checkPhones()
                                    // After a valid number is added, recording is stopped and
                                    // started again for the next one.
                                    BaiduASRUtilsNew.stopRecording()
                                    BaiduASRUtilsNew.startRecording()
                                }

                            }
                        }
                    }
                }

            }
        }

        homeRecPopupWindows?.showPopupWindow(window.decorView)
    }

}
