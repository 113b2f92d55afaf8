/*
 * Shows the user's paged message list and lets them open, swipe-delete or mark all messages read,
 * each through an API call whose result updates the shared messages list. Paging state (pageNo,
 * isRefresh, hasMore) is reset by pull-to-refresh and mark-all-read, advanced by load-more, and
 * read back in requestData's callbacks and setUserMsgData. A message with a url opens a web view.
 * Any other message opens a detail screen for a result, and onActivityResult then removes that
 * message from the list.
 */
package cn.dallator.app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.adapter.MessageItemAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.MessageModel
import com.dalvovex.networkapi.api.model.UserMessageQueryModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_msg_center.*

class MineMsgCenterFragment : BaseFragment() {
    // Backing list handed to the adapter by reference, so every change here must be followed by
    // notifyDataSetChanged to reach the screen.
    private val messages = ArrayList<MessageModel>()
    private lateinit var msgAdapter: MessageItemAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_msg_center
    }

    override fun initView() {
//        Clear the stored push extra data
        SharedPreferencesUtils.getInstance().put("push_ext_data", "")
        rvMessage.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        msgAdapter = MessageItemAdapter(messages)
        // Routes touches through the swipe item layout so rows can be swiped to reveal the delete
        // action that calls deleteMessage.
        rvMessage.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(activity))

        // A non-empty url opens the web view and returns early. Otherwise the message is
        // serialized into a bundle and the detail screen is started with request code 98, which
        // onActivityResult matches.
        msgAdapter.setOnMsgCallBack(object : MessageItemAdapter.OnMsgDetailCallBack {
            override fun msgDetail(msg: MessageModel) {

                if (!TextUtils.isEmpty(msg.url)) {
                    startActivity(Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", msg.url)
                        putExtra("title", msg.title)
                    })
                    return
                }
                startActivityForResult(Intent(context, MineContainerActivity::class.java).apply {
                    val bundle = Bundle().apply {
                        putSerializable("KEY_MESSAGE_DETAIL", msg)
                        putInt("KEY_FRAGMENT_TAG", R.string.msg_detail)
                    }
                    putExtra("KEY_MINE_BUNDLE", bundle)
                }, 98)
            }
        })
        msgAdapter.setOnDeleteMsgCallBack(object : MessageItemAdapter.OnDeleteMsgCallBack {
            override fun deleteMsg(position: Int) {
                deleteMessage(position)
            }
        })
        rvMessage.adapter = msgAdapter
        // Scroll state 1 is RecyclerView.SCROLL_STATE_DRAGGING, so every row is rebound as soon as
        // the user starts dragging the list.
        rvMessage.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == 1) {
                    msgAdapter.notifyDataSetChanged()
                }
            }
        })

    }

    // Looks up the message before the request starts and removes it by object on success, so rows
    // that shift during the request do not cause the wrong item to be removed.
    private fun deleteMessage(position: Int) {
        val msg = messages[position]
        activity?.let {
            // The call is skipped entirely when the fragment has no activity attached.
            ApiManager.getInstance().requestDelMessageById(msg.id)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String?>>() {
                    override fun onFailure(t: ApiException?) {
                        ToastUtils.showToastShot("请求出错")
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Disposables are collected in the inherited list rather than kept per
                        // call.
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String?>) {
                        if (t.isSuccess) {
                            // Shows the server's data text as the toast message and asserts that
                            // it is non-null.
                            ToastUtils.showToastShot(t.data!!)
                            messages.remove(msg)
                            msgAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showToastShot("请求出错")
                        }
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                    }
                })
        }
    }

    override fun initListener() {
        commonTitleView.setRight2Click(View.OnClickListener {
            msgAllRead()
        })

        // A refresh resets paging to page 1 and empties the list before the request, so the list
        // stays empty until the first page arrives.
        refreshMsg.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = true
                hasMore = true
                pageNo = 1
                messages.clear()
                msgAdapter.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // Loading more advances pageNo only while the last page was full. Otherwise it
                // ends the load-more animation at once, without a request.
                if (hasMore) {
                    pageNo++
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refreshMsg.finishLoadmore()
                }
            }
        })
    }

    override fun requestData() {
        activity?.let {
            ApiManager.getInstance().requestUserMessageQuery(pageNo, pageSize)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<UserMessageQueryModel?>>() {
                    override fun onFailure(t: ApiException?) {
                        // On a failed load-more, pageNo is stepped back, so the next attempt asks
                        // for the same page again. For example, a failed request for page 3 leaves
                        // pageNo at 2, and the next load-more asks for 3 again.
                        if (!isRefresh && pageNo > 1) pageNo--
                        refreshMsg?.finishRefreshing()
                        // Both finish calls run on every outcome, because the same request serves
                        // refresh and load-more. The safe calls skip them when the view reference
                        // is null.
                        refreshMsg?.finishLoadmore()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<UserMessageQueryModel?>) {
                        // A response with null data still stops the spinners, but it leaves the
                        // list and hasMore unchanged.
                        t.data?.let { setUserMsgData(it) }
                        refreshMsg?.finishRefreshing()
                        refreshMsg?.finishLoadmore()
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showToastShot("请检查网络")
                        if (!isRefresh && pageNo > 1) pageNo--
                        refreshMsg?.finishRefreshing()
                        refreshMsg?.finishLoadmore()
                    }
                })
        }
    }

    private fun setUserMsgData(userMessageQuery: UserMessageQueryModel) {
        userMessageQuery.data?.let {
            // A short page means nothing remains. For example, if pageSize were 10, a page of 7
            // sets hasMore to false, while a page of exactly 10 keeps it true.
            hasMore = it.size >= pageSize
            // An empty page adds nothing. On a refresh the list was already cleared before the
            // request, so it stays empty.
            if (it.size > 0) {
                if (isRefresh) {
                    messages.clear()
                }
                messages.addAll(it)
                msgAdapter.notifyDataSetChanged()
            }
        }
    }

    // On success it runs the same reset as pull-to-refresh and then reloads page 1, so the read
    // state comes back from the server.
    private fun msgAllRead() {
        activity?.let {
            ApiManager.getInstance().requestMarkAllReadMsg()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String?>>() {
                    override fun onFailure(t: ApiException?) {
                        ToastUtils.showCustomToast("全标为已读失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onSuccess(t: BaseResponse<String?>) {
                        if (t.isSuccess) {
                            ToastUtils.showCustomToast("已全部为已读")
                            isRefresh = true
                            hasMore = true
                            pageNo = 1
                            messages.clear()
                            msgAdapter.notifyDataSetChanged()
                            requestData()
                        } else {
                            ToastUtils.showCustomToast("全标为已读失败")
                        }
                    }

                    override fun onNetWorkError() {
                        ToastUtils.showCustomToast("全标为已读失败")
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request 98 with RESULT_OK are handled. The bundle is required to be
        // present.
        if (resultCode == Activity.RESULT_OK && requestCode == 98) {
            data?.let {
                val bundle = it.getBundleExtra("KEY_MINE_BUNDLE")
                val msg = bundle!!.getSerializable("KEY_MESSAGE_DETAIL") as MessageModel
                // The message is deserialized from the result, so removal goes through
                // MessageModel equality and drops only an element equal to the returned object.
                messages.remove(msg)
                msgAdapter.notifyDataSetChanged()
            }
        }
    }

}
