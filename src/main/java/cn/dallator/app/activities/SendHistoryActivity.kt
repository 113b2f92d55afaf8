/*
 * Shows a paged list of sent-message history records from the server, filtered by a time range and
 * a status. initView binds the adapter to sendHistories, initListener wires refresh, load-more,
 * the two filter popups and row marking, and requestData fetches one page. The paging state
 * pageNo, pageSize, isRefresh and hasMore is shared between the listeners and the request
 * callbacks. A changed status or end time clears the list, goes back to page 1 and requests again.
 * Marking a row sends a request, and the local flag changes only when that request succeeds.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.dallator.app.R
import cn.dallator.app.adapter.SendHistoryAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.MenuDateSelectPopupWindows
import cn.dallator.app.widget.dialog.MenuStatusHistorySelectPopupWindows

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SendDetail
import com.dalvovex.networkapi.api.model.SendDetailModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_send_history.*

class SendHistoryActivity : BaseActivity() {

    // Created the first time its menu is opened and reused after that, so its callback is
    // registered only once.
    private var menuDateSelectPopupWindows: MenuDateSelectPopupWindows? = null//自定义时间菜单
    private var menuStatusSelectPopupWindows: MenuStatusHistorySelectPopupWindows? = null//历史记录菜单
    private var sendHistoryAdapter: SendHistoryAdapter? = null
    private var position: Int = 0
    // The adapter holds this same list instance, so the list is changed in place and then the
    // adapter is notified instead of being given a new list.
    private val sendHistories: ArrayList<SendDetail> = ArrayList() //历史记录
    // The date part from TimeUtils.getDetailDate2 joined with a fixed clock time, so by default
    // the query runs from the first second to the last second of the current day.
    private var beginIntoTime: String = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 00:00:00"//默认时间当天开始
    private var endIntoTime: String = TimeUtils.getDetailDate2(System.currentTimeMillis()) + " 23:59:59"//默认时间当天结束
    // Sent unchanged as the status filter; it starts at 0 and only the status menu's type 3
    // callback replaces it.
    private var status: Int = 0 //筛选发送历史状态

    override fun getLayoutId(): Int {
        return R.layout.activity_send_history
    }

    override fun initView() {
        rvSendHistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        sendHistoryAdapter = SendHistoryAdapter(sendHistories)
        rvSendHistory.adapter = sendHistoryAdapter
        // A tapped row opens the detail screen with the record's id and isFromType set to 1.
        sendHistoryAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<SendDetail> {
            override fun onItemClick(view: View, position: Int, data: SendDetail) {
                val intent = Intent(this@SendHistoryActivity, SendDetailActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("isFromType", 1)
                startActivity(intent)
            }
        })
    }

    override fun requestData() {
        // Every page request reads the current filter fields and pageNo, so any filter or page
        // change has to be made before this is called.
        ApiManager.getInstance().requestSmsHistoryList(beginIntoTime, endIntoTime, pageNo, pageSize, status)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<SendDetailModel>>() {
                    // A failed load-more moves pageNo back so the next load-more asks for the same
                    // page again: if page 3 fails, pageNo goes back to 2 and the next onLoadMore
                    // raises it to 3. The pageNo > 1 check keeps it at 1 or above.
                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        if (!isRefresh && pageNo > 1) {
                            pageNo--
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<SendDetailModel>) {
                        loadingPopupWindows?.dismissPopupWindows()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        // A refresh replaces the list; a load-more adds the new page to what is
                        // already shown.
                        if (isRefresh) {
                            sendHistories.clear()
                        }

                        // If the response has no data, the list and hasMore stay as they were.
                        t.data?.let {
                            sendHistories.addAll(it.data)
                            sendHistoryAdapter?.notifyDataSetChanged()
                            //判断是否有更多
                            if (it.data.size < pageSize) {
                                // A page shorter than pageSize is taken as the last one. With
                                // pageSize 20, a reply of 13 rows stops load-more, while a full
                                // page of 20 keeps hasMore true even if the next page turns out
                                // empty. Only the refresh and filter paths set it back to true.
                                hasMore = false
                            }
                        }

                        // The empty view is based on the whole accumulated list, not just this
                        // page, so an empty later page keeps the rows already shown.
                        if (sendHistories.isEmpty()) {
                            multipleStatusView?.showEmpty()
                            tvHistoryListNum.visibility = View.GONE
                        } else {
                            tvHistoryListNum.visibility = View.VISIBLE
                            // Shows the count field from the server, which can differ from the
                            // number of rows loaded so far.
                            tvHistoryListNum.text="查询数量："+t.data?.count
                            multipleStatusView?.showContent()
                        }
                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        // Same page rollback as onFailure, then a toast asks the user to check the
                        // network.
                        if (!isRefresh && pageNo > 1) {
                            pageNo--
                        }
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
    }

    override fun initListener() {
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            // Pull-to-refresh clears the list and redraws it right away, then reloads from page 1
            // with load-more enabled again.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = true
                pageNo = 1
                hasMore = true
                sendHistories.clear()
                sendHistoryAdapter?.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // When hasMore is false, no request is sent and the load-more indicator is closed
                // here, because no callback will close it.
                if (hasMore) {
                    pageNo++
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refresh.finishLoadmore()
                }
            }
        })

        rlStatus.setOnClickListener {
            hideDialog()
            showMenuStatus()
        }

        commonTitleView.setRightIconClick(View.OnClickListener {
            startActivity(Intent(this@SendHistoryActivity, SendHistorySearchActivity::class.java))
        })

        rlDate.setOnClickListener {
            hideDialog()
            showMenuDate()
        }

        // Type 0 toggles a row's mark: markFlag 0 sends a mark request, and any other value sends
        // an unmark request. The position argument is cast to Int, so a value of another type
        // throws.
        sendHistoryAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position1: Any?) {
                position = position1 as Int
                when (type) {
                    0 -> {//标记
                        requestMakeFlag(position1, sendHistories[position1].id, sendHistories[position1].markFlag == 0)
                    }
                }
            }
        })
    }

    // Sends the change for one record; position and isMark are kept by the callbacks and used when
    // the reply arrives.
    private fun requestMakeFlag(position: Int, id: String, isMark: Boolean) {
        ApiManager.getInstance().requestMarkFlagHistoryItem(id, isMark)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    // A failure leaves markFlag as it was and shows no message.
                    override fun onFailure(t: ApiException?) {
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()

                        // The local markFlag changes only after the server accepts the change, so
                        // a failed request leaves the row as it was. The index is the one captured
                        // when the request started, so the list must not be reordered while the
                        // request is in flight. If the list has changed since then, the reply is
                        // ignored.
                        if (position >= sendHistories.size || sendHistories[position].id != id) {
                            return
                        }
                        // Writes the flag the request asked for rather than reading it back from
                        // the response.
                        if (isMark) {
                            //标记
                            sendHistories[position].markFlag = 1
                        } else {
                            sendHistories[position].markFlag = 0
                        }

                        // Only the changed row is redrawn.
                        sendHistoryAdapter?.notifyItemChanged(position)
                    }

                    override fun onNetWorkError() {
                        refresh.finishRefreshing()
                        refresh.finishLoadmore()
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
    }

    // Closes both menus if they exist, so opening one filter never leaves the other on screen.
    private fun hideDialog() {
        if (menuStatusSelectPopupWindows != null) {
            menuStatusSelectPopupWindows?.dismissPopupWindows()
        }

        if (menuDateSelectPopupWindows != null) {
            menuDateSelectPopupWindows?.dismissPopupWindows()
        }
    }

    // The menu's callback type decides what the second argument is: 0 and 1 are open and close, 3
    // carries the new status as an Int, and 4 carries the label text as a String.
    private fun showMenuStatus() {
        if (menuStatusSelectPopupWindows == null) {
            menuStatusSelectPopupWindows = MenuStatusHistorySelectPopupWindows(this)
            menuStatusSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, status: Any?) {
                    when (type) {
                        0 -> {//展开
                            bgMask.visibility = View.VISIBLE
                            ivStatus.setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {//消失
                            bgMask.visibility = View.GONE
                            ivStatus.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        3 -> {//状态筛选
                            // A new status starts the same reset as pull-to-refresh, so results
                            // for the old status are cleared before the new request.
                            this@SendHistoryActivity.status = status as Int
                            //重新请求
                            isRefresh = true
                            pageNo = 1
                            hasMore = true
                            sendHistories.clear()
                            sendHistoryAdapter?.notifyDataSetChanged()
                            requestData()
                        }
                        4 -> {
                            ivStatus.setImageResource(R.mipmap.img_arrow_grey_down)
                            tvStatus.text = status as String
                        }
                    }
                }
            })
        }

        // Closes the date menu if it is open, so only one menu is open at a time.
        if (menuDateSelectPopupWindows != null && menuDateSelectPopupWindows!!.isShowPopup) {
            menuDateSelectPopupWindows?.dismissPopupWindows()
        }

        if (menuStatusSelectPopupWindows != null) {
            // Shown under rlStatus.
            menuStatusSelectPopupWindows!!.showPopupWindow(rlStatus)
        }
    }

    // The date menu sends the start time (type 2) and the end time (type 3) separately. Only the
    // end time triggers a reload, so a start time chosen alone is used by the next request that
    // some other action starts.
    private fun showMenuDate() {
        if (menuDateSelectPopupWindows == null) {
            menuDateSelectPopupWindows = MenuDateSelectPopupWindows(this)
            menuDateSelectPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        0 -> {//展开
                            bgMask.visibility = View.VISIBLE
                            ivDate.setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {//消失
                            bgMask.visibility = View.GONE
                            ivDate.setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        2 -> {//开始时间
                            beginIntoTime = text as String
                        }
                        3 -> {//结束时间
                            endIntoTime = text as String
                            //重新请求
                            isRefresh = true
                            pageNo = 1
                            hasMore = true
                            sendHistories.clear()
                            sendHistoryAdapter?.notifyDataSetChanged()
                            requestData()
                        }

                        4 -> {//选中菜单
                            tvDate.text = text as String
                        }
                    }
                }
            })
        }

        if (menuStatusSelectPopupWindows != null && menuStatusSelectPopupWindows!!.isShowPopup) {
            menuStatusSelectPopupWindows?.dismissPopupWindows()
        }

        if (menuDateSelectPopupWindows != null) {
            // Anchored to rlStatus like the status menu, not to rlDate.
            menuDateSelectPopupWindows!!.showPopupWindow(rlStatus)
        }
    }


    // Back first closes an open menu instead of leaving the screen. The status menu is checked
    // first, and each press closes at most one menu.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuStatusSelectPopupWindows != null && menuStatusSelectPopupWindows!!.isShowPopup) {   //menu若显示则隐藏之
                menuStatusSelectPopupWindows?.dismissPopupWindows()
                true
            } else if (menuDateSelectPopupWindows != null && menuDateSelectPopupWindows!!.isShowPopup) {   //menu若显示则隐藏之
                menuDateSelectPopupWindows?.dismissPopupWindows()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // Dismisses any menu still open when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        menuDateSelectPopupWindows?.dismissPopupWindows()
        menuStatusSelectPopupWindows?.dismissPopupWindows()
    }

}
