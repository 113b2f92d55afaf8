/*
 * Provides a search screen over sent-history records, built on a generic search activity that
 * supplies the result list, the adapter slot, the paging values and disposable tracking. initView
 * sets up the list and turns off all pull gestures. requestDataByWord fetches results for a query
 * and replaces the whole list. initListener routes adapter callbacks of type 0 to requestMakeFlag,
 * which toggles an item's mark flag on the server and redraws that row. Every response path ends
 * in showNormalView, and each subscription is handed to addDisposable.
 */
package cn.dallator.app.activities

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.R
import cn.dallator.app.adapter.SendHistoryAdapter
import cn.dallator.app.base.BaseSearchActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SendDetail
import io.reactivex.disposables.Disposable

class SendHistorySearchActivity : BaseSearchActivity<SendDetail>() {

    override fun initView() {
        super.initView()
        //单行
        findViewById<EditText>(R.id.etSearch).inputType = EditorInfo.TYPE_CLASS_TEXT
        findViewById<RecyclerView>(R.id.rvSearchResult).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableOverScroll(false)
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        // searchAdapter is assigned here, and initListener reaches it through a safe call, so the
        // mark callback is attached only if this has already run.
        searchAdapter = SendHistoryAdapter(searchResultList)
        findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSearchResult).adapter = searchAdapter
    }

    override fun initListener() {
        super.initListener()
        searchAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position: Any?) {
                // Only callback type 0 is handled. A markFlag of 0 requests marking; any other
                // value, such as 1, requests unmarking.
                if (type == 0) {
                    requestMakeFlag(position as Int,
                        searchResultList[position as Int].id,
                        searchResultList[position as Int].markFlag == 0)
                }
            }
        })
    }

    private fun requestMakeFlag(position: Int, id: String, isMark: Boolean) {
        // The item is captured by reference so the reply can find it again even if a new search
        // has replaced the list in the meantime.
        val item = searchResultList[position]
        ApiManager.getInstance().requestMarkFlagHistoryItem(id, isMark)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    showNormalView()
                    // Identity rather than position is matched. If the list was cleared and
                    // refilled before the reply arrived, the lookup yields -1 and the reply is
                    // dropped instead of flagging the wrong row.
                    val index = searchResultList.indexOfFirst { it === item }
                    if (index < 0) {
                        return
                    }
                    // The flag is set locally to match the request only after the server has
                    // confirmed it.
                    if (isMark) {
                        searchResultList[index].markFlag = 1
                    } else {
                        searchResultList[index].markFlag = 0
                    }
                    searchAdapter?.notifyItemChanged(index)
                }

                override fun onFailure(t: ApiException?) {
                    showNormalView()
                }
            })
    }


    override fun requestDataByWord(word: String) {
        ApiManager.getInstance().requestSearchSendHistoryList(pageNo, pageSize, word)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<SendDetail>>>() {
                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ArrayList<SendDetail>>) {
                    showNormalView()
                    // When data is null, the list from the previous search stays on screen
                    // unchanged.
                    t.data?.let {
                        showResult()
                        searchResultList.clear()
                        searchResultList.addAll(it)
                        searchAdapter?.notifyDataSetChanged()
                    }
                    // A reply with an empty array clears the list and switches to the empty state.
                    // This overrides the content view that showNormalView showed just above.
                    if (searchResultList.isNullOrEmpty()) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    }
                }

                override fun onFailure(t: ApiException?) {
                    showNormalView()
                }
            })
    }

    /**
     * This runs on every outcome, whether success, failure or network error, so the status view
     * and the refresh layout never stay in a loading state.
     */
    fun showNormalView() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }

}
