/*
 * Shows a paged, filterable list of send records and lets the user mark rows, call or copy
 * numbers, and edit a row's customer. initView picks the date range from the launch intent and
 * binds the adapter to the shared sendHistories list. requestData fetches one page, choosing one
 * of two endpoints based on the "is_edit" extra, and merges that page into the list. Filter
 * changes, pull-to-refresh and a successful bulk mark all reset paging to page 1, clear the list
 * and call requestData again, while load-more advances the page and steps it back on failure.
 * Results from the scanner, the customer editor and the permission prompts return through request
 * codes 100, 1009, 121 and 122.
 */
package cn.dallator.app.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.dallator.app.R
import cn.dallator.app.adapter.SendDetailAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.PhoneUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CallPhonePopupWindows
import cn.dallator.app.widget.dialog.HomeRecPopupWindows
import cn.dallator.app.widget.dialog.MenuDateSelectPopupWindows
import cn.dallator.app.widget.dialog.MenuStatusSelectPopupWindows
import cn.dallator.app.widget.dialog.MenuTypeSelectPopupWindows
import cn.dallator.app.widget.dialog.ScanAndRecPopupWindows

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.SendDetail
import com.dalvovex.networkapi.api.model.SendDetailModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_send_detail.*

class SendDetailActivity : BaseActivity(), CallPhonePopupWindows.PhoneBack, SendDetailAdapter.editUserInfo {

    private var homeRecPopupWindows: HomeRecPopupWindows? = null
    // Launch mode, read from the "isFromType" intent extra. A value of 1 starts with no date
    // bounds; any other value starts with today's range.
    private var isFromType = 0
    private var menuStatusSelectPopupWindows: MenuStatusSelectPopupWindows? = null
    private var menuTypeSelectPopupWindows: MenuTypeSelectPopupWindows? = null
    private var menuDateSelectPopupWindows: MenuDateSelectPopupWindows? = null
    private var scanAndRecPopupWindows: ScanAndRecPopupWindows? = null
    private var sendDetailAdapter: SendDetailAdapter? = null
    // This is the one list the adapter renders, shared by reference. Every clear or addAll on it
    // must be followed by an adapter notify call before the screen redraws.
    val sendHistories: ArrayList<SendDetail> = ArrayList()
    // The default window runs from midnight to 23:59:59 of the current day. initView recomputes
    // both bounds, and the date popup later replaces them with the strings it reports.
    var beginIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"
    var endIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"
    // These filter values go out with every list request and with the bulk-mark request. Both
    // start at -1 and are overwritten by the status and type menus.
    var status = -1
    var kind = -1
    // Scope id for the non-edit list request. requestData reloads it from the "id" extra on every
    // call.
    private var msgListId: String? = ""
    // Number most recently passed to call. sendCall dials it, including when dialing happens
    // later, after the call permission has been granted.
    private var mPhone: String = ""
    // True when contacts permission was already held at startup, or once it is granted through
    // request code 122.
    var isHasReadContacts = false
    // Adapter position of the row whose customer is being edited. toEdit sets it, and the 1009
    // result writes into that row and then resets it to -1.
    private var editUserPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_send_detail
    }

    override fun initView() {
        isFromType = intent.getIntExtra("isFromType", 0)
        // In mode 1 both bounds are empty strings, so requests carry no date window and the date
        // tab shows the custom-range label instead of today.
        if (isFromType == 1) {
            beginIntoTime = ""
            endIntoTime = ""
            tvDate.text = "自定义"
        } else {
            beginIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"
            endIntoTime = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"
            tvDate.text = "今天"
        }
        rvSendHistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the same list instance, which is why every later update mutates
        // sendHistories in place instead of replacing it.
        sendDetailAdapter = SendDetailAdapter(sendHistories)
        rvSendHistory.adapter = sendDetailAdapter
        // The title bar text is replaced only when the intent supplies a non-empty title.
        val title = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(title)) {
            commonTitleView.setTitleCenterText(title)
        }
        // This only starts the prompt when the permission is missing. The answer arrives later in
        // onRequestPermissionsResult under code 122, so until then the flag stays false.
        isHasReadContacts = checkPermissions(Manifest.permission.READ_CONTACTS, 122)
    }

    // Loads the page given by getPageNo with the current date, status and kind filters. Callers
    // set refresh mode and the page number first. On success a refresh replaces the held rows,
    // while load-more appends to them.
    override fun requestData() {
        loadingPopupWindows?.showPopupWindow(window.decorView)
        // Without the "is_edit" extra, the request is scoped by the intent id. With it, a
        // different endpoint is used that takes no id, and initListener adds the bulk-mark action
        // to the title bar.
        if (!intent.getBooleanExtra("is_edit", false)) {
            msgListId = intent.getStringExtra("id")
            ApiManager.getInstance().requestMTMsgList(beginIntoTime, endIntoTime, getPageNo(), getPageSize(), status, kind, msgListId).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<SendDetailModel?>>() {
                override fun onFailure(t: ApiException?) {
                    loadingPopupWindows?.dismissPopupWindows()
                    finishLoadOnError()
                }

                // The subscription is handed to addDisposable so the base activity holds it
                // together with the screen's other requests.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<SendDetailModel?>) {
                    multipleStatusView.showContent()
                    loadingPopupWindows?.dismissPopupWindows()
                    refresh.finishRefreshing()
                    refresh.finishLoadmore()
                    // In refresh mode the list is cleared again when the response arrives, so the
                    // new page replaces whatever is held rather than being appended to it.
                    if (isRefresh()) {
                        sendHistories.clear()
                    }
                    t.data?.let {
                        // The sum label uses the response's count field rather than the list size,
                        // so it can exceed the number of rows loaded so far.
                        tvSum.text = getString(R.string.today_send_sum, it.count)
                        sendHistories.addAll(it.data)
                        sendDetailAdapter?.notifyDataSetChanged()
                        // A short page ends paging. With a page size of 20, a page of 15 rows sets
                        // hasMore to false, and the next load-more only shows the no-more toast.
                        if (it.data.size < getPageSize()) {
                            setHasMore(false)
                        }
                    }
                    // The empty view is shown when nothing is held after the merge, including when
                    // data came back null. In this branch showContent already ran at the top, so
                    // the empty view overrides it.
                    if (sendHistories.isEmpty()) {
                        multipleStatusView.showEmpty()
                    }
                }

                override fun onNetWorkError() {
                    loadingPopupWindows?.dismissPopupWindows()
                    finishLoadOnError()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
        } else {
            ApiManager.getInstance().requestMTNoMarkMsgList(beginIntoTime, endIntoTime, getPageNo(), getPageSize(), status, kind).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<SendDetailModel?>>() {
                override fun onFailure(t: ApiException?) {
                    loadingPopupWindows?.dismissPopupWindows()
                    finishLoadOnError()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // Unlike the non-edit branch, this one decides between the content view and the
                // empty view once, after the merge.
                override fun onSuccess(t: BaseResponse<SendDetailModel?>) {
                    loadingPopupWindows?.dismissPopupWindows()
                    refresh.finishRefreshing()
                    refresh.finishLoadmore()
                    if (isRefresh()) {
                        sendHistories.clear()
                    }
                    t.data?.let {
                        tvSum.text = getString(R.string.today_send_sum, it.count)
                        sendHistories.addAll(it.data)
                        sendDetailAdapter?.notifyDataSetChanged()
                        if (it.data.size < getPageSize()) {
                            setHasMore(false)
                        }
                    }
                    if (sendHistories.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }
                }

                override fun onNetWorkError() {
                    loadingPopupWindows?.dismissPopupWindows()
                    finishLoadOnError()
                    ToastUtils.showToastShot("请检查网络")
                }
            })

        }
    }

    // Shared by the failure and network-error handlers. It stops both spinners and, for a failed
    // load-more, steps the page back so the next attempt asks for the same page. Example:
    // load-more moves page 2 to 3, the request fails, and the page returns to 2. A failed refresh
    // or a failure on page 1 leaves the number unchanged.
    private fun finishLoadOnError() {
        refresh.finishRefreshing()
        refresh.finishLoadmore()
        if (!isRefresh() && getPageNo() > 1) {
            setPageNo(getPageNo() - 1)
        }
    }

    // The row is captured when the request starts and looked up again when the response arrives,
    // so a reload in between does not move the flag to another row.
    private fun requestDetailMakeFlag(position: Int, id: String, isMark: Boolean) {
        val detail = sendHistories[position]
        ApiManager.getInstance().requestMarkFlagDetailItem(id, isMark).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<String>>() {
            // On failure only the loading popup is dismissed. The row keeps its previous flag
            // because nothing local was changed yet.
            override fun onFailure(t: ApiException?) {
                loadingPopupWindows?.dismissPopupWindows()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onSuccess(t: BaseResponse<String>) {
                loadingPopupWindows?.dismissPopupWindows()
                // The local flag changes only after the server accepts: 1 when marking, 0 when
                // unmarking. This matches the markFlag == 0 test initListener uses to choose the
                // direction.
                if (isMark) {
                    detail.markFlag = 1
                } else {
                    detail.markFlag = 0
                }
                val index = sendHistories.indexOfFirst { it === detail }
                if (index >= 0) {
                    sendDetailAdapter?.notifyItemChanged(index)
                }
            }

            override fun onNetWorkError() {
                loadingPopupWindows?.dismissPopupWindows()
                ToastUtils.showToastShot("请检查网络")
            }
        })

    }

    override fun initListener() {
        // Adapter callback. Type 0 carries a row position and toggles that row's flag, so unmarked
        // rows get marked and marked rows get unmarked. Type 4 carries a phone number string that
        // is dialed through PhoneUtils. Other type values do nothing.
        sendDetailAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position: Any?) {
                when (type) {
                    0 -> {
                        requestDetailMakeFlag(position as Int, sendHistories[position].id, sendHistories[position].markFlag == 0)
                    }
                    4 -> {
                        PhoneUtils.callPhone(this@SendDetailActivity, position as String)
                    }
                }
            }
        })
        sendDetailAdapter?.setMeditUserInfo(this)
        // Tapping the dim mask closes every filter popup and the scan popup at once. The type 1
        // branches in the popup callbacks below are what set the mask back to GONE.
        bgMask.setOnClickListener {
            menuStatusSelectPopupWindows?.dismissPopupWindows()
            menuTypeSelectPopupWindows?.dismissPopupWindows()
            menuDateSelectPopupWindows?.dismissPopupWindows()
            scanAndRecPopupWindows?.dismissPopupWindows()
        }
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            // Pull-to-refresh resets paging to page 1 and empties the list before requesting, so
            // the old rows disappear at once instead of when the response arrives.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                setRefresh(true)
                setPageNo(1)
                setHasMore(true)
                sendHistories.clear()
                setHasMore(true)
                sendDetailAdapter?.notifyDataSetChanged()
                requestData()
            }

            // Load-more leaves refresh mode so the response is appended. The page is advanced
            // before requestData, and finishLoadOnError steps it back if the request fails.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                setRefresh(false)
                if (getHasMore()) {
                    setPageNo(getPageNo() + 1)
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refresh.finishLoadmore()
                }
            }
        })
        rlStatus.setOnClickListener {
            showMenuStatus()
        }
        commonTitleView.setRightIconClick(View.OnClickListener {
            startActivity(Intent(this, SendDetailSearchActivity::class.java))
        })
        rlDate.setOnClickListener {
            hideDialog()
            showMenuDate()
        }
        rlTypes.setOnClickListener {
            hideDialog()
            showMenuType()
        }
        commonTitleView.setRight2Click(View.OnClickListener {
            hideDialog()
            showScanAndRecPopup(it)
        })
        // In edit mode the second title slot is rebound to the bulk-mark action, replacing the
        // scan-popup click set just above. Its icon changes, and the search icon's click is set to
        // null.
        val isEdit = intent.getBooleanExtra("is_edit", false)
        if (isEdit) {
            commonTitleView.setRight2Click("全标处理", View.OnClickListener {
                // Marks every record matching the current date, status and kind filters. On
                // success it reloads from page 1 so the list shows the updated flags.
                ApiManager.getInstance().requestAllMark(beginIntoTime, endIntoTime, status, kind).compose(SchedulersUtil.applyApiSchedulers()).subscribe(object : ApiSubscriber<BaseResponse<String?>>() {
                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<String?>) {
                        loadingPopupWindows?.dismissPopupWindows()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        setRefresh(true)
                        setPageNo(1)
                        setHasMore(true)
                        sendHistories.clear()
                        sendDetailAdapter?.notifyDataSetChanged()
                        requestData()

                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
            })
            commonTitleView.setRight2ImageView(R.drawable.icon_clear_cache)
            commonTitleView.setRightIconClick(null)
        }
    }

    // Builds the status popup on first use and reuses it afterwards. Types 0 and 1 toggle the mask
    // and the arrow colour. Type 3 carries the chosen status as an Int and restarts paging. Type 4
    // carries the label text.
    private fun showMenuStatus() {
        if (menuStatusSelectPopupWindows == null) {
            menuStatusSelectPopupWindows = MenuStatusSelectPopupWindows(this)
            menuStatusSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, status: Any?) {
                    when (type) {
                        0 -> {
                            bgMask.visibility = View.VISIBLE
                            ivStatus.setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {
                            bgMask.visibility = View.GONE
                            ivStatus.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        3 -> {
                            // The field is qualified with the activity because the callback
                            // parameter is also named status and would otherwise shadow it.
                            this@SendDetailActivity.status = status as Int
                            setRefresh(true)
                            setPageNo(1)
                            setHasMore(true)
                            sendHistories.clear()
                            sendDetailAdapter?.notifyDataSetChanged()
                            requestData()
                        }
                        4 -> {
                            tvStatus.text = status as String
                            ivStatus.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                    }
                }
            })
        }
        // An open date popup is dismissed before the status menu is shown.
        menuDateSelectPopupWindows?.let { if (it.isShowPopup) it.dismissPopupWindows() }
        menuStatusSelectPopupWindows?.showPopupWindow(rlStatus)
    }

    // Same pattern as the status menu, except that type 3 stores the choice in kind.
    private fun showMenuType() {
        if (menuTypeSelectPopupWindows == null) {
            menuTypeSelectPopupWindows = MenuTypeSelectPopupWindows(this)
            menuTypeSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, status: Any?) {
                    when (type) {
                        0 -> {
                            bgMask.visibility = View.VISIBLE
                            ivTypes.setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {
                            bgMask.visibility = View.GONE
                            ivTypes.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        3 -> {
                            this@SendDetailActivity.kind = status as Int
                            setRefresh(true)
                            setPageNo(1)
                            setHasMore(true)
                            sendHistories.clear()
                            sendDetailAdapter?.notifyDataSetChanged()
                            requestData()
                        }
                        4 -> {
                            tvTypes.text = status as String
                            ivTypes.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                    }
                }
            })
        }
        menuTypeSelectPopupWindows?.let { if (it.isShowPopup) it.dismissPopupWindows() }
        menuTypeSelectPopupWindows?.showPopupWindow(rlTypes)
    }

    // The date popup reports the range in two steps. Type 2 stores the begin time without
    // reloading, and type 3 stores the end time and reloads. If type 3 arrives without a preceding
    // type 2, the reload uses the previous begin time.
    private fun showMenuDate() {
        if (menuDateSelectPopupWindows == null) {
            menuDateSelectPopupWindows = MenuDateSelectPopupWindows(this)
            menuDateSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, status: Any?) {
                    when (type) {
                        0 -> {
                            bgMask.visibility = View.VISIBLE
                            ivDate.setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {
                            bgMask.visibility = View.GONE
                            ivDate.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        2 -> {
                            beginIntoTime = status as String
                        }
                        3 -> {
                            endIntoTime = status as String
                            setRefresh(true)
                            setPageNo(1)
                            setHasMore(true)
                            sendHistories.clear()
                            sendDetailAdapter?.notifyDataSetChanged()
                            requestData()
                        }
                        4 -> {
                            tvDate.text = status as String
                        }
                    }
                }
            })
        }
        menuStatusSelectPopupWindows?.let { if (it.isShowPopup) it.dismissPopupWindows() }
        menuDateSelectPopupWindows?.showPopupWindow(rlStatus)
    }

    // The branch tests the second callback argument. Value 0 opens the scanner with "only_one"
    // under request code 100, and value 1 opens the recognition popup.
    private fun showScanAndRecPopup(view: View) {
        if (scanAndRecPopupWindows == null) {
            scanAndRecPopupWindows = ScanAndRecPopupWindows(this)
            scanAndRecPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(t: Int?, type: Any?) {
                    if (type == 0) {
                        val intent = Intent(this@SendDetailActivity, ScanPhoneActivity::class.java)
                        intent.putExtra("only_one", true)
                        startActivityForResult(intent, 100)
                    } else if (type == 1) {
                        showHomeRecPopupWindows()
                    }

                }
            })
        }
        scanAndRecPopupWindows?.let {
            if (it.isShowPopup) {
                it.dismissPopupWindows()
            }
        }
        scanAndRecPopupWindows?.showPopupWindow(view)
    }

    /**
     * 监听返回，自定义处理，按照优先级依次销毁dialog
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes popups in the order status, type, date, scan. The first popup that is
        // showing is dismissed; when none is showing, the key falls through to the default
        // handling.
        if (keyCode === KeyEvent.KEYCODE_BACK) {

            if (menuStatusSelectPopupWindows?.isShowPopup == true) {
                if (menuStatusSelectPopupWindows!!.isShowPopup) {
                    menuStatusSelectPopupWindows?.dismissPopupWindows()
                    return true
                } else {
                    return super.onKeyDown(keyCode, event)
                }
            }

            if (menuTypeSelectPopupWindows?.isShowPopup == true) {
                if (menuTypeSelectPopupWindows!!.isShowPopup) {
                    menuTypeSelectPopupWindows?.dismissPopupWindows()
                    return true
                } else {
                    return super.onKeyDown(keyCode, event)
                }
            }

            if (menuDateSelectPopupWindows?.isShowPopup == true) {
                if (menuDateSelectPopupWindows!!.isShowPopup) {
                    menuDateSelectPopupWindows?.dismissPopupWindows()
                    return true
                } else {
                    return super.onKeyDown(keyCode, event)
                }
            }

            // For the scan popup, an existing but hidden popup sends the key to default handling
            // at once.
            if (scanAndRecPopupWindows != null) {
                if (scanAndRecPopupWindows!!.isShowPopup) {
                    scanAndRecPopupWindows?.dismissPopupWindows()
                    return true
                } else {
                    return super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Closes the four filter and scan popups before another opens. The recognition popup is not
    // touched.
    private fun hideDialog() {
        menuStatusSelectPopupWindows?.dismissPopupWindows()
        menuTypeSelectPopupWindows?.dismissPopupWindows()
        menuDateSelectPopupWindows?.dismissPopupWindows()
        scanAndRecPopupWindows?.dismissPopupWindows()
    }

    // Only RESULT_OK is handled. Code 100 means the scanner returned a number, and search opens
    // prefilled with it. Code 1009 means the customer editor returned a Customer under
    // "current_user".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    val intent = Intent(this@SendDetailActivity, SendDetailSearchActivity::class.java)
                    intent.putExtra("phone", data?.getStringExtra("phone"))
                    startActivity(intent)
                }
                1009 -> {
                    data?.let {
                        val customer = it.getSerializableExtra("current_user") as Customer
                        val customerName = customer.name
                        // The name is written into the row that toEdit recorded, and only that row
                        // is redrawn. Resetting the position afterwards keeps it from being
                        // reused.
                        sendDetailAdapter?.datas?.get(editUserPosition)?.name = customerName
                        sendDetailAdapter?.notifyItemChanged(editUserPosition)
                        editUserPosition = -1
                    }
                }
            }
        }
    }

    // Created once and flagged isFromSend. Type 2 delivers recognised text, and only text ending
    // in "。" is used. Example: 12 characters ending in "。" are cut to the first 11, which must
    // pass the phone check before search opens and the popup closes.
    private fun showHomeRecPopupWindows() {
        if (homeRecPopupWindows == null) {
            homeRecPopupWindows = HomeRecPopupWindows(this)
            homeRecPopupWindows?.isFromSend = true
            homeRecPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        2 -> {
                            (text as String).let {
                                if (!TextUtils.isEmpty(it) && it.endsWith("。")) {
                                    val substring = it.substring(0, it.length - 1)
                                    if (StringUtils.isPhoneNumberValid(substring)) {
                                        val intent = Intent(this@SendDetailActivity, SendDetailSearchActivity::class.java)
                                        intent.putExtra("phone", substring)
                                        startActivity(intent)
                                        homeRecPopupWindows?.dismissPopupWindows()
                                    }
                                }
                            }

                        }
                    }
                }
            })
        }
        // Shown over the whole window rather than anchored to a tab.
        homeRecPopupWindows?.let {
            it.showPopupWindow(window.decorView)
        }
    }

    // Dismisses each popup this screen may have created, so none stays attached after the activity
    // is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        homeRecPopupWindows?.dismissPopupWindows()
        menuStatusSelectPopupWindows?.dismissPopupWindows()
        menuTypeSelectPopupWindows?.dismissPopupWindows()
        menuDateSelectPopupWindows?.dismissPopupWindows()
        scanAndRecPopupWindows?.dismissPopupWindows()

    }

    // PhoneBack callback. Type 2 copies the number and shows a toast. Type 1 dials immediately if
    // CALL_PHONE is held, otherwise after a grant arrives through code 121. mPhone is stored first
    // because dialing may happen later.
    override fun call(phone: String, type: Int) {
        mPhone = phone
        if (type == 2) {
            StringUtils.copy(phone)
            ToastUtils.showToastLong("复制成功")
        } else if (type == 1) {
            if (checkPermissions(Manifest.permission.CALL_PHONE, 121)) {
                sendCall()
            }
        }
    }

    // Returns true only when the permission is already granted. Otherwise it starts the system
    // prompt and returns false, and the outcome comes back to onRequestPermissionsResult under the
    // given request code.
    private fun checkPermissions(permission: String, requestCode: Int): Boolean {
        val checkSelfPermission = ContextCompat.checkSelfPermission(this, permission)
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            return false
        }
        return true
    }

    // Only the first result is checked because each request asks for a single permission. A denial
    // changes nothing: no call is placed and the contacts flag stays as it was.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 121) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendCall()
            }
        } else if (requestCode == 122) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isHasReadContacts = true
            }
        }
    }

    private fun sendCall() {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why call
        // checks CALL_PHONE first.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mPhone"))
        startActivity(intent)
    }

    // Records the position for the 1009 result, then opens customer creation prefilled with the
    // mobile value held by that adapter row.
    override fun toEdit(position: Int, mobile: String) {
        this.editUserPosition = position
        val detail = sendDetailAdapter?.datas?.get(position)
        detail?.let {
            val intent = Intent(this, CustomerCreateActivity::class.java)
            intent.putExtra("phone", it.mobile)
            startActivityForResult(intent, 1009)
        }
    }
}
