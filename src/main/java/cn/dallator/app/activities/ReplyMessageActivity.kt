/*
 * Shows a paged list of reply messages, loaded either for a date range or for a phone-number
 * search, and lets the user open, mark read, delete or mark all messages read. requestData and
 * requestSearchData fetch one page through ApiManager, append it to replySmsList, notify the
 * adapter and switch multipleStatusView between empty and content. Every reload first resets the
 * inherited paging state (isRefresh, pageNo, hasMore) and clears the list, because responses are
 * always appended. isSearch records which query ran last, so pull-to-refresh and load-more repeat
 * that same query.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.ReplayMsgAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.MenuDateSelectPopupWindows
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.ReplySms
import com.dalvovex.networkapi.api.model.ReplySmsModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_reply_message.*

class ReplyMessageActivity : BaseActivity() {

    // Created in initView. initListener reaches it through ?., so if initView has not run first,
    // no item listeners get registered.
    var replayMsgAdapter: ReplayMsgAdapter? = null
    private var replySmsModel: ReplySmsModel? = null
    // This same instance is handed to the adapter, so it is always changed in place and then the
    // adapter is notified. Assigning a new list here would detach it from the adapter.
    val replySmsList: ArrayList<ReplySms> = ArrayList()
    // Defaults to the whole current day, from "<date> 00:00:00" to "<date> 23:59:59". The value is
    // computed once when the activity is constructed, so the range stays on that day until the
    // date popup replaces it.
    private var beginIntoTime: String =
        TimeUtils.getDetailDate2(System.currentTimeMillis())+" 00:00:00"
    private var endIntoTime: String =
        TimeUtils.getDetailDate2(System.currentTimeMillis())+" 23:59:59"
    // requestSearchData sets this to true and requestData sets it to false. onRefresh and
    // onLoadMore read it to choose which request to repeat.
    private var isSearch: Boolean = false
    private var mobile: String = ""
    // Created lazily on the first showMenuDate call and then reused, so its callback is attached
    // only once.
    private var menuDateSelectPopupWindows: MenuDateSelectPopupWindows? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_reply_message
    }

    override fun initView() {
        srvMsgList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        replayMsgAdapter = ReplayMsgAdapter(replySmsList)
        srvMsgList.adapter = replayMsgAdapter

        // Passes touch events to the swipe handling that SwipeItemLayout rows use.
        srvMsgList.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))

    }

    override fun initListener() {
        replayMsgAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<ReplySms> {
            override fun onItemClick(view: View, pos: Int, data: ReplySms) {
                // A row with no mobile number is ignored. It opens no detail screen and is not
                // marked read.
                if (data.mobile == null) return

                val intent = Intent(this@ReplyMessageActivity, ReplyUserMsgInfoDetailsActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("kind", data.kind)
                intent.putExtra("phone", data.mobile)
                intent.putExtra("name",data.name)
                intent.putExtra("contactId", data.contactId)
                // onActivityResult checks only resultCode, not this request code.
                startActivityForResult(intent,1000)

                // The row is marked read on the server and locally at once, without waiting for
                // the server reply. notifyItemChanged(pos) redraws only this row. If the server
                // call fails, the row still shows as read until the next reload.
                hasReadMsg(data.id)
                data.readStatus = 1
                replayMsgAdapter?.notifyItemChanged(pos)

            }
        })

        replayMsgAdapter?.singleCallback = object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, any: Any?) {
                // type 1: delete the message at the given list position
                if (type == 1) {

                    // The callback value is the row position. It is cast to Int and used to read
                    // the id from the current list.
                    ApiManager.getInstance().requestReplaySmsDelete(replySmsList[any as Int].id)
                        .compose(SchedulersUtil.applyApiSchedulers())
                        .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                            override fun onSuccess(response: BaseResponse<String>) {
                                showNormalView()
                                // A delete resets paging, empties the list and requests the first page
                                // again.
                                this@ReplyMessageActivity.isRefresh = true
                                this@ReplyMessageActivity.pageNo = 1
                                this@ReplyMessageActivity.hasMore = true
                                replySmsList.clear()
                                replayMsgAdapter?.notifyDataSetChanged()
                                requestData()

                                if (replySmsList.isNotEmpty()) {
                                    multipleStatusView.showEmpty()
                                } else {
                                    multipleStatusView.showContent()
                                }

                            }

                            // Each subscription is handed to the inherited addDisposable.
                            override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                            }

                            override fun onFailure(t: ApiException?) {
                                showNormalView()
                            }

                            override fun onNetWorkError() {
                                showNormalView()
                                ToastUtils.showToastShot("请检查网络")
                            }

                        })
                }
            }
        }

        commonTitleView.setRight2Click(View.OnClickListener {
            // Mark-all-read is only requested when the adapter currently has at least one item.
            if (replayMsgAdapter?.itemCount!! >0){
                allRead()
            }

        })

        rlDate.setOnClickListener { showMenuDate() }

        // The body runs inside replySmsModel?.run. Load-more therefore does nothing until a
        // date-range response has stored a model; a search on its own never sets it.
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                this@ReplyMessageActivity.isRefresh = false
                replySmsModel?.run {
                    if (this@ReplyMessageActivity.hasMore) {
                        // For example, pageNo goes from 1 to 2, and page 2 is appended after the
                        // rows already shown. Because isRefresh is false, requestSearchData will
                        // not clear the list.
                        this@ReplyMessageActivity.pageNo += 1

                        if (isSearch){
                            requestSearchData()
                        }else{
                            requestData()
                        }

                    } else {
                        // Once hasMore is false, no request is made. The load-more animation is
                        // finished here directly, because showNormalView will not be reached.
                        ToastUtils.showCustomToast("没有更多了")
                        this@ReplyMessageActivity.refresh.finishLoadmore()
                    }
                }
            }

            // Pull-to-refresh goes back to page 1 and re-runs whichever query, search or date
            // range, was last active.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                this@ReplyMessageActivity.isRefresh = true
                this@ReplyMessageActivity.pageNo = 1
                this@ReplyMessageActivity.hasMore = true
                replySmsList.clear()
                replayMsgAdapter?.notifyDataSetChanged()
                if (isSearch){
                    requestSearchData()
                }else{
                    requestData()
                }

            }

        })

        refresh.setEnableOverScroll(false)

        // Only the search IME action is handled. Returning false leaves the event unconsumed, so
        // the default editor handling still runs.
        etInputPhone.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(etInputPhone.text.toString())) {
                    ToastUtils.showCustomToast("请输入要查询的手机号")
                } else {
                    this@ReplyMessageActivity.isRefresh = true
                    requestSearchData()

                }
            }
            false
        }
    }

    // isRefresh decides the mode. When true, the search starts over at page 1. When false, as set
    // by onLoadMore, the next page is appended to the results already shown.
    private fun requestSearchData() {
        showLoading()
        isSearch = true
        if (this@ReplyMessageActivity.isRefresh) {
            this@ReplyMessageActivity.pageNo = 1
            this@ReplyMessageActivity.hasMore = true
            // On a refresh the list is emptied before the call, so the returned page replaces the previous results.
            replySmsList.clear()
            replayMsgAdapter?.notifyDataSetChanged()
        }
        // The phone number is read from the input field on every call, so load-more uses whatever
        // text is in the field at that moment.
        ApiManager.getInstance().requestReplaySearchList(etInputPhone.text.toString(),pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ReplySmsModel>>() {
                override fun onSuccess(response: BaseResponse<ReplySmsModel>) {
                    showNormalView()
                    dismissLoadingView()

                    // hasMore turns false when a page is shorter than pageSize. For example, with
                    // a pageSize of 20 and 7 rows returned, the next load-more shows the no-more
                    // toast instead of making a request. A missing data payload leaves hasMore
                    // unchanged.
                    response.data?.data?.let {
                        replySmsList.addAll(it)
                        if (it.size < pageSize) {
                            this@ReplyMessageActivity.hasMore = false
                        }
                    }
                    replayMsgAdapter?.notifyDataSetChanged()

                    if (replySmsList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(t: ApiException?) {
                    showNormalView()
                    dismissLoadingView()
                }

                override fun onNetWorkError() {
                    showNormalView()
                    dismissLoadingView()
                    ToastUtils.showToastShot("请检查网络")
                }

            })
    }

    // Loads one page for the current begin and end range. It never clears the list itself, so
    // callers clear it before a reload, and load-more appends.
    public override fun requestData() {
        isSearch = false
        ApiManager.getInstance().requestReplayGetList(beginIntoTime, endIntoTime, pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ReplySmsModel>>() {
                override fun onSuccess(response: BaseResponse<ReplySmsModel>) {
                    showNormalView()

                    response.data?.let {
                        // Storing the model is what enables onLoadMore, which requires
                        // replySmsModel to be set.
                        this@ReplyMessageActivity.replySmsModel = it
                        this@ReplyMessageActivity.replySmsList.addAll(it.data)
                        if (it.data.size < this@ReplyMessageActivity.pageSize) {
                            this@ReplyMessageActivity.hasMore = false
                        }
                        // The total comes from the response count. It is rewritten on every page,
                        // including load-more pages.
                        findViewById<TextView>(R.id.tvSum).text =
                            getString(R.string.today_send_sum, it.count)
                    }

                    replayMsgAdapter?.notifyDataSetChanged()

                    if (replySmsList.isEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        multipleStatusView.showContent()
                    }

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(t: ApiException?) {
                    showNormalView()
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }

            })
    }

    // Reports a single message as read. The local readStatus was already changed by the click
    // handler, so a success only redraws the list.
    private fun hasReadMsg(id: Int) {
        ApiManager.getInstance().requestReplayReadMsg(id)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onSuccess(response: BaseResponse<String>) {
                    replayMsgAdapter?.notifyDataSetChanged()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(t: ApiException?) {
                    ToastUtils.showToastShot("请求出错")
                    showNormalView()
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }

            })
    }


    // The body is checked with isSuccess as well. A response that arrives but reports failure
    // shows the same failure toast as an API or network error.
    private fun allRead(){

        ApiManager.getInstance().requestReplayMsgAllRead()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>(){
                override fun onSuccess(it: BaseResponse<String>) {
                    if (it.isSuccess){
                        ToastUtils.showCustomToast("已全标为已读")
                        // After success, paging is reset and page 1 of the date-range list is
                        // reloaded, so the server's read states replace the local ones.
                        this@ReplyMessageActivity.isRefresh = true
                        this@ReplyMessageActivity.pageNo = 1
                        this@ReplyMessageActivity.hasMore = true
                        replySmsList.clear()

                        requestData()
                    }else{
                        ToastUtils.showCustomToast("全标为已读失败")
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(t: ApiException?) {
                    ToastUtils.showCustomToast("全标为已读失败")
                    showNormalView()
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showCustomToast("全标为已读失败")
                }

            })
    }


    // The popup reports through numbered callbacks. 0 shows bgMask with the orange arrow, 1 hides
    // it with the grey arrow, 2 stores the begin time, 3 stores the end time and reloads, and 4
    // sets the date label. Callback 2 must arrive before 3, or the reload uses the previous begin
    // time.
    private fun showMenuDate() {
        if (menuDateSelectPopupWindows == null) {
            menuDateSelectPopupWindows = MenuDateSelectPopupWindows(this)
            menuDateSelectPopupWindows?.singleCallback = object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, value: Any?) {
                    when (type) {
                        0 -> {
                            findViewById<View>(R.id.bgMask).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.mipmap.img_arrow_orange_down)
                        }
                        1 -> {
                            findViewById<View>(R.id.bgMask).visibility = View.GONE
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.mipmap.img_arrow_grey_down)
                        }
                        2 -> {
                            beginIntoTime = value as String
                        }
                        3 -> {
                            endIntoTime = value as String
                            // Only the end-time callback triggers a reload, so one request covers
                            // both newly chosen bounds.
                            this@ReplyMessageActivity.isRefresh = true
                            this@ReplyMessageActivity.pageNo = 1
                            this@ReplyMessageActivity.hasMore = true
                            replySmsList.clear()
                            requestData()
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tvDate).text = value as String
                        }
                    }
                }
            }
        }
        // The popup is anchored to the title bar.
        menuDateSelectPopupWindows?.showPopupWindow(commonTitleView)
    }

    // Dismisses the inherited loading popup and stops both the refresh and load-more animations.
    // It is called on success, failure and network-error paths alike, so no indicator keeps
    // spinning.
    fun showNormalView(){
        loadingPopupWindows?.dismissPopupWindows()
        refresh.finishRefreshing()
        refresh.finishLoadmore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result from a started screen resets paging and reloads the date-range list.
        // requestData clears isSearch, so an active search is dropped here.
        if (resultCode == Activity.RESULT_OK) {
            this@ReplyMessageActivity.isRefresh = true
            this@ReplyMessageActivity.pageNo = 1
            this@ReplyMessageActivity.hasMore = true
            replySmsList.clear()
            replayMsgAdapter?.notifyDataSetChanged()
            requestData()
        }
    }


}
