/*
 * Runs a paged template search whose results fill a vertical list, and lets the user ask the
 * server to download any result. The base class holds the shared state used throughout: the result
 * list, the adapter, the paging fields and the refresh flag. initView binds a TemplateAdapter over
 * the result list. initListener routes adapter callbacks to downloadTemplate and pull gestures to
 * requestDataByWord. Every network outcome ends in showNormalView, so both spinners always stop.
 */
package cn.dallator.app.activities

import android.text.InputType
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BaseAdapter
import cn.dallator.app.adapter.TemplateAdapter
import cn.dallator.app.base.BaseSearchActivity
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateModel

import io.reactivex.disposables.Disposable

//搜索模板
class TemplateSearchActivity : BaseSearchActivity<Template>() {
    override fun initView() {
        super.initView()
        val ètSearch = findViewById<EditText>(R.id.etSearch)
        ètSearch.inputType =  InputType.TYPE_CLASS_TEXT
        val rvSearchResult = findViewById<RecyclerView>(R.id.rvSearchResult)
        rvSearchResult.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        searchAdapter = TemplateAdapter(searchResultList)
        (searchAdapter as TemplateAdapter).setDownLoad(true)
        val rvSearchResultRv = findViewById<RecyclerView>(R.id.rvSearchResult)
        rvSearchResultRv.adapter = searchAdapter
    }

    override fun initListener() {
        super.initListener()
        searchAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position: Any?) {
                // Only callbacks of type 2 are acted on, and the second argument is then treated
                // as the row index; every other type is ignored.
                if (type == 2) {
                    (position as Int).let {
                        downloadTemplate(it)
                    }
                }
            }
        })
        findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object :
            RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull-down starts over at page 1 with hasMore reset, and clears the rows before
                // the request so stale results never stay beside the new ones.
                isRefresh = true
                pageNo = 1
                hasMore = true
                searchResultList.clear()
                searchAdapter?.notifyDataSetChanged()
                requestDataByWord(word)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // Once a short page has cleared hasMore, no request is sent, and the load-more
                // spinner must be closed here because no callback will close it.
                if (hasMore) {
                    pageNo += 1
                    requestDataByWord(word)
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }

        })
    }


    private fun downloadTemplate(position: Int) {
        // With no rows there is no id to send, so no request is made.
        if (searchResultList.isNullOrEmpty()) return
        var newPosition = position
        // An index past the end is clamped to the last row, e.g. a size of 5 with position 7
        // downloads row 4.
        if (position >= searchResultList.size) {
            newPosition = searchResultList.size - 1
        }
        ApiManager.getInstance().requestDownloadTemplateByID(searchResultList[newPosition].id)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object :
                ApiSubscriber<BaseResponse<String>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    // The server's message text is shown as the toast; a null data field shows
                    // nothing.
                    t.data?.let { it ->
                        ToastUtils.showCustomToast(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    // The default text is used when the exception or its message is null.
                    ToastUtils.showToastShot(t?.message ?: "下载失败")
                }

                override fun onNetWorkError() {
                   ToastUtils.showToastShot("请检查网络")
                }
            })
    }


    override fun requestDataByWord(word: String) {
        // This reset repeats onRefresh's, so any caller that sets isRefresh gets page 1 on an
        // empty list.
        if (isRefresh) {

            pageNo = 1
            searchResultList.clear()
            searchAdapter?.notifyDataSetChanged()
        }
        ApiManager.getInstance().requestSearchTemplateList(pageNo, pageSize, word)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object :
                ApiSubscriber<BaseResponse<TemplateModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<TemplateModel>) {
                    showNormalView()
                    t.data?.let {
                        if (!it.data.isNullOrEmpty()) {
                            this@TemplateSearchActivity.searchResultList.addAll(it.data)
                            searchAdapter?.notifyDataSetChanged()
                        }
                        // A full page means more may follow: with pageSize 10, a page of 10 keeps
                        // hasMore true, while 7 rows or a null list (counted as 0) turn it false.
                        // When data itself is null, hasMore is left unchanged.
                        hasMore = (it.data?.size ?: 0) >= pageSize

                    }
                    // The empty state is checked after merging, so it appears only when no page so
                    // far has produced a row.
                    if (searchResultList.isNullOrEmpty()) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    }
                }

                override fun onFailure(t: ApiException?) {
                    // A failure only stops the spinners and leaves the rows already shown in
                    // place.
                    showNormalView()
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")

                }
            })
    }

    /**
     * Both finish calls are made because the caller doesn't track whether a refresh or a load-more
     * is running.
     */
    fun showNormalView() {
        showResult()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }


}
