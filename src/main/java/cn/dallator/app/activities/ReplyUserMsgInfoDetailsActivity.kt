/*
 * Shows the SMS conversation with one phone number and lets the user reply to it. initView reads
 * the number, contact id, name, message id and kind from the launching Intent. requestData then
 * loads the audit status and the chat list, and sendMsg posts a reply and reloads the list on
 * success. A picked template (tempId, tempContent) and auditStatus decide whether a reply goes out
 * at once or only after the ShowSendMsgDialog confirmation, which comes back through toStep.
 * Request codes 1001 and 1009 route the template picker and customer creation results into
 * onActivityResult, and 121 ties the call permission request to its result.
 */
package cn.dallator.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.addapp.pickers.util.ScreenUtils
import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.adapter.ReplyUserMsgDetailsAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.utils.DensityUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.ShowSendMsgDialog

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.ReplyUserMsgChatModel
import com.dalvovex.networkapi.api.model.UserVipStatusModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.reply_user_msg_details.*

class ReplyUserMsgInfoDetailsActivity : BaseActivity(), View.OnLayoutChangeListener, ShowSendMsgDialog.SendMsgSureCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        // DensityUtils.setDensity runs before super.onCreate, so the density it sets is already in
        // place for the base activity's own creation work.
        DensityUtils.setDensity(YLBApplication.instance, this)
        super.onCreate(savedInstanceState)
    }

    private var adapter: ReplyUserMsgDetailsAdapter? = null
    private var arrayList: ArrayList<ReplyUserMsgChatModel> = ArrayList()
    private var mobile: String? = ""
    private var contactId: String? = ""
    private var name: String? = ""
    // Contact category: 0 shows the blacklisted state, and 2 and 3 pick orange and blue name
    // colors. The -1 start value is replaced in initView, where a missing extra gives 0.
    private var kind: Int = -1
    // Text lengths recorded before and after each edit by the watcher; afterTextChanged rewrites
    // the text only when they differ.
    private var startInputLength = 0
    private var endInputLength = 0
    // Cursor position captured in beforeTextChanged and put back in afterTextChanged.
    private var selectstart = 0
    // Id of the template picked in ReplyMsgTempleModelsActivity; empty means no template, and it
    // is cleared whenever the input becomes empty.
    private var tempId = ""

    override fun getLayoutId(): Int {
        return R.layout.reply_user_msg_details
    }

    override fun initView() {
        // The phone extra is required, since formatPhoneNum below is called with mobile!!.
        mobile = intent.getStringExtra("phone")
        contactId = intent.getStringExtra("contactId")
        name = intent.getStringExtra("name")
        msgId = intent.getIntExtra("id", 0)
        kind = intent.getIntExtra("kind", 0)
        tvReplyUserMobile.text = StringUtils.formatPhoneNum(mobile!!)
        setKind()
        // Send starts disabled; the text watcher enables it once the input has text.
        tvSendReplyMsg.isEnabled = false
        commonTitleView.setTitleCenterText(if (TextUtils.isEmpty(name)) mobile else name)
        // Listening to relaReply's layout changes lets onLayoutChange notice the keyboard opening.
        relaReply.addOnLayoutChangeListener(this)
        // The adapter wraps arrayList; later loads replace its contents through
        // adapter.replaceAll.
        adapter = ReplyUserMsgDetailsAdapter(arrayList)
        replyMessageRecycleView.adapter = adapter
    }


    // Renders the name row and the right title action from kind. Kind 0 shows a fixed label and
    // removes the right action. Any other kind offers the add-to-blacklist action and shows the
    // name if known, or else a tappable field that opens CustomerCreateActivity under request code
    // 1009; the name is then colored by kind. It runs again after a successful blacklist request,
    // with kind set to 0.
    private fun setKind() {
        if (kind == 0) {
            editUserName.visibility = View.GONE
            editUserName.setOnClickListener(null)

            tvUserName.visibility = View.VISIBLE
            tvUserName.text = "黑名单"
            tvUserName.setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            commonTitleView.setRight2Click("", null)
        } else {
            commonTitleView.setRight2Click("加为黑名单", object : View.OnClickListener {
                override fun onClick(v: View) {
                    addUserInBlack()
                }
            })

            if (TextUtils.isEmpty(name)) {
                editUserName.visibility = View.VISIBLE
                tvUserName.visibility = View.GONE
                editUserName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(this@ReplyUserMsgInfoDetailsActivity, CustomerCreateActivity::class.java)
                        intent.putExtra("phone", mobile)
                        startActivityForResult(intent, 1009)
                    }
                })
            } else {
                editUserName.visibility = View.GONE
                editUserName.setOnClickListener(null)
                tvUserName.visibility = View.VISIBLE
                tvUserName.text = name
            }
            when (kind) {
                2 -> {
                    tvUserName.setTextColor(ContextCompat.getColor(this, R.color.color_orange))
                }
                3 -> {
                    tvUserName.setTextColor(ContextCompat.getColor(this, R.color.color_blue))
                }
                else -> {
                    tvUserName.setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
                }
            }
        }
    }

    // Sends mobile and name to the blacklist endpoint. Only a successful response switches the
    // screen to kind 0; a failed response, an error or a network error only hide the loading view
    // and may show a toast.
    private fun addUserInBlack() {
        showLoading()
        ApiManager.getInstance().addUserInBlack(mobile, name)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onFailure(ae: ApiException?) {
                        dismissLoadingView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the Disposable through the base activity's addDisposable
                        // hands the request's lifetime to it.
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        dismissLoadingView()
                        if (t.isSuccess()) {
                            ToastUtils.showCustomToast("成功添为黑名单")
                            kind = 0
                            setKind()
                        } else {
                            ToastUtils.showCustomToast("添加失败")
                        }
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showCustomToast("请检查网络")
                    }
                })

    }

    override fun initListener() {
        popBgLinea.setOnClickListener {
            popBgLinea.visibility = View.GONE
        }
        // Tapping the number hides the keyboard and shows the overlay with the call and copy
        // actions; tapping the overlay background hides it again.
        tvReplyUserMobile.setOnClickListener {
            hideKeyboardNoView()
            popBgLinea.visibility = View.VISIBLE
        }
        tvCallPhone.setOnClickListener {
            popBgLinea.visibility = View.GONE
            // sendCall runs at once only if CALL_PHONE is already granted; otherwise the request
            // goes out under code 121 and onRequestPermissionsResult places the call after a
            // grant.
            if (checkPermissions(Manifest.permission.CALL_PHONE, 121)) {
                sendCall()
            }
        }
        tvCopyPhone.setOnClickListener {
            popBgLinea.visibility = View.GONE
            mobile?.let {
                StringUtils.copy(it)
            }
            ToastUtils.showToastLong("复制成功")
        }

        edReplyMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                startInputLength = s.toString().length
                selectstart = edReplyMsg.selectionStart
            }
            // The send button's enabled state, background and text color follow whether the input
            // is empty. Emptying the input also drops the picked template, so a later send is not
            // treated as an unchanged template.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                endInputLength = s.toString().length
                s?.apply {
                    tvSendReplyMsg.isEnabled = length > 0
                    tvSendReplyMsg.setBackgroundResource(
                            if (length > 0) {
                                R.drawable.bg_reply_msg_right_concer
                            } else {
                                R.drawable.bg_edittext_corners
                            }
                    )
                    tvSendReplyMsg.setTextColor(if (length > 0) resources.getColor(R.color.white) else resources.getColor(R.color.color_grey_text))
                    if (length == 0) {
                        tempContent = ""
                        tempId = ""
                    }
                } ?: let {
                    tempContent = ""
                    tempId = ""
                    tvSendReplyMsg.isEnabled = false
                    tvSendReplyMsg.setBackgroundResource(R.drawable.bg_edittext_corners)
                    tvSendReplyMsg.setTextColor(resources.getColor(R.color.color_grey_text))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // When the edit changed the length, the text is run through
                // StringUtils.getTemplateText and set back; that setText fires this watcher again
                // and compares the lengths anew. The cursor then goes to selectstart, the position
                // recorded before the edit.
                if (startInputLength != endInputLength) {
                    edReplyMsg.setText(StringUtils.getTemplateText(s.toString()))
                }
                edReplyMsg.setSelection(selectstart)
            }
        })
        ivReplyModels.setOnClickListener {
            // Opens the template picker; its result arrives in onActivityResult under 1001.
            startActivityForResult(Intent(this, ReplyMsgTempleModelsActivity::class.java), 1001)
        }

        tvSendReplyMsg.setOnClickListener {
            hideKeyboardNoView()
            // A template sent without edits goes out directly: tempId must be set and the trimmed
            // input must equal the trimmed tempContent. For example, a template "Hi " with the
            // input "Hi" matches, but any added character sends the flow to the audit check below.
            if (!TextUtils.isEmpty(tempId) && (edReplyMsg.text.toString().trim() == tempContent.trim())) {
                sendMsg()
            } else {
                //当回复短信审核状态为0时，不弹窗，可以直接发送
                if (auditStatus == 0) {
                    sendMsg()
                } else {
                    // The dialog is created once and reused; setCall makes this activity its
                    // callback, so confirming reaches toStep.
                    if (mShowSendMsgDialog == null) {
                        mShowSendMsgDialog = ShowSendMsgDialog(this@ReplyUserMsgInfoDetailsActivity, "此短信将由云呱呱审核通过后发送，<b>请确保发内容为非营销或纯正规通知短信</b>，否则将面临封号、押金及余额不退还，重者追究法律责任。")
                    }
                    mShowSendMsgDialog!!.setCall(this@ReplyUserMsgInfoDetailsActivity)
                    mShowSendMsgDialog!!.show()
                }
            }
        }
    }

    // Posts the current input together with msgId, mobile, name, tempId and contactId. On a
    // response, the server message is toasted if present and the chat list is reloaded only on
    // success. The input is cleared either way, which through the watcher also clears the
    // template.
    private fun sendMsg() {
        val inputContent = edReplyMsg.text.toString()
        showLoading()
        ApiManager.getInstance()
                .requestSubmitReplyMsg(inputContent, msgId.toString(), mobile, name, tempId, contactId)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onFailure(ae: ApiException?) {
                        dismissLoadingView()
                        ToastUtils.showToastLong("消息发送失败")
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        dismissLoadingView()
                        t.msg?.let {
                            ToastUtils.showToastLong(it)
                        }
                        if (t.isSuccess()) {
                            requestChatList()
                        }
                        edReplyMsg.setText("")
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                        ToastUtils.showToastLong("网络链接失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
    }


    // Treats a rise of the bottom edge by more than a third of the screen width as the keyboard
    // opening; on a screen 1080 pixels wide the bottom must move up by over 360 pixels. Both
    // bottoms must be non-zero, so a pass with a zero bottom is ignored.
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // scroll to the last message when the keyboard pushes the layout up
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > ScreenUtils.widthPixels(this) / 3) {
            if (replyMessageRecycleView != null) {
                replyMessageRecycleView.scrollToPosition(adapter?.itemCount!!.minus(1))
            }
        }
    }


    // Returns true only when the permission is already granted. Otherwise it starts the system
    // request under code and returns false, leaving the action to onRequestPermissionsResult.
    private fun checkPermissions(permission: String, code: Int): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // 还未被授权，申请权限
            ActivityCompat.requestPermissions(this, arrayOf(permission), code)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 121 with its first result granted calls sendCall; a denial or an empty result
        // array does nothing.
        if (requestCode == 121 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendCall()
        }
    }


    // The lint suppression depends on callers reaching sendCall only after the CALL_PHONE check or
    // grant; ACTION_CALL dials mobile directly.
    @SuppressLint("MissingPermission")
    private fun sendCall() {
        Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)).apply {
            startActivity(this)
        }
    }

    // Both requests start together. Until the VIP status reply arrives, auditStatus keeps its
    // start value of 1, so replies still go through the confirmation dialog.
    override fun requestData() {
        requestUserVipStatus()
        requestChatList()
    }

    private var mShowSendMsgDialog: ShowSendMsgDialog? = null
    // Message id from the id extra, 0 when absent, sent as a string with each reply.
    private var msgId = 0
    // Fetches the whole conversation for mobile, replaces the adapter's data and scrolls to the
    // last message when there is at least one. A null data field leaves the list as it is.
    private fun requestChatList() {
        showLoading()
        ApiManager.getInstance()
                .requestReplyChatList(mobile)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<ReplyUserMsgChatModel>>>() {
                    override fun onFailure(ae: ApiException?) {
                        dismissLoadingView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<ArrayList<ReplyUserMsgChatModel>>) {
                        dismissLoadingView()
                        t.data?.let {
                            adapter?.replaceAll(it)
                            if (adapter!!.itemCount!!.minus(0) > 0) {
                                replyMessageRecycleView.scrollToPosition(adapter?.datas!!.size!!.minus(1))
                            }
                        }
                    }

                    override fun onNetWorkError() {
                        dismissLoadingView()
                    }
                })
    }


    // Loads the account's audit status without a loading view; failures and network errors are
    // ignored, leaving auditStatus unchanged.
    private fun requestUserVipStatus() {
        ApiManager.getInstance()
                .requestUserVipStatus()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<UserVipStatusModel>>() {
                    override fun onFailure(ae: ApiException?) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<UserVipStatusModel>) {
                        t.data?.let {
                            // A value of 0 lets replies that are not unchanged templates skip the
                            // dialog; any other value keeps the dialog.
                            auditStatus = it.auditStatus!!
                        }
                    }

                    override fun onNetWorkError() {
                    }
                })
    }

    // Text of the picked template, compared with the input when sending.
    private var tempContent = ""
    // Starts at 1, so the confirmation dialog is required until the server reports 0.
    private var auditStatus = 1

    // Only RESULT_OK with data is handled. For 1001 both the tempId and tempContent extras must be
    // present, and a non-empty template is formatted into the input with the cursor at the end.
    // For 1009 the created Customer's name replaces the editable name field.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            data?.let {
                if (requestCode == 1001) {
                    tempId = it.getStringExtra("tempId")!!
                    tempContent = it.getStringExtra("tempContent")!!
                    if (!TextUtils.isEmpty(tempContent)) {
                        edReplyMsg.setText(StringUtils.getTemplateText(tempContent))
                        edReplyMsg.setSelection(edReplyMsg.length())
                    }
                }
                //添加用户
                if (requestCode == 1009) {
                    var customer = it.getSerializableExtra("current_user") as Customer
                    name = customer.name
                    editUserName.visibility = View.GONE
                    tvUserName.text = name
                    tvUserName.visibility = View.VISIBLE
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Callback from ShowSendMsgDialog: type 1 sends the reply, and any other value does nothing.
    override fun toStep(type: Int) {
        if (type == 1) {
            sendMsg()
        }
    }
}
