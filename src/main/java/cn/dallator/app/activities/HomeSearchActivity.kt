/*
 * Searches by a typed word on a phone-number keyboard, lists the results vertically, and opens
 * SendDetailActivity for the tapped row. initView builds the adapter over the inherited
 * searchResultList, and initListener then attaches the click handler to it. requestDataByWord
 * loads one batch and replaces the list contents in place. It clears hasMore when the batch is
 * short and switches the status view between content and empty. Every network callback ends both
 * refresh and load-more through showNormalView.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.R
import cn.dallator.app.adapter.BaseAdapter
import cn.dallator.app.adapter.HomeSearchAdapter
import cn.dallator.app.base.BaseSearchActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.SearchResult
import io.reactivex.disposables.Disposable

class HomeSearchActivity : BaseSearchActivity<SearchResult>() {

    override fun initView() {
        super.initView()
        // The phone input type limits the keyboard to digits and dial symbols.
        findViewById<EditText>(R.id.etSearch).inputType = InputType.TYPE_CLASS_PHONE
        findViewById<RecyclerView>(R.id.rvSearchResult).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // 绑定Adapter
        searchAdapter = HomeSearchAdapter(searchResultList)
        findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter holds searchResultList itself, so the in-place clear and addAll in
        // requestDataByWord followed by notifyDataSetChanged is enough to redraw it.
        findViewById<RecyclerView>(R.id.rvSearchResult)!!.adapter = searchAdapter
    }


    override fun initListener() {
        super.initListener()
        // The safe call means no listener is attached if initView has not created the adapter yet.
        searchAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<SearchResult> {
            override fun onItemClick(view: View, position: Int, data: SearchResult) {
                startActivity(Intent(this@HomeSearchActivity, SendDetailActivity::class.java).apply {
                    // The detail screen receives only the tapped item's id, under the key "id".
                    putExtra("id", data.id)
                })
            }
        })
    }

    override fun requestDataByWord(word: String) {
        ApiManager.getInstance().requestHomeSearchList(word)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<SearchResult>>>() {
                    override fun onSuccess(t: BaseResponse<ArrayList<SearchResult>>) {
                        showNormalView()
                        // When data is null the list is left untouched, so earlier results stay
                        // visible and the status check below judges that old list.
                        t.data?.let { it ->
                            showResult()
                            // Each response replaces the list rather than appending to it, so only
                            // the latest batch is ever shown.
                            searchResultList.clear()
                            searchResultList.addAll(it)
                            // A batch smaller than pageSize marks the end; with a pageSize of 20,
                            // a batch of 7 sets hasMore to false. Nothing here sets it back to
                            // true.
                            if (it.size < pageSize) {
                                hasMore = false
                            }
                            searchAdapter?.notifyDataSetChanged()
                        }
                        // The content or empty state follows what the list now holds, not whether
                        // this response carried data.
                        if (!searchResultList.isNullOrEmpty()) {
                            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        } else {
                            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        }
                    }

                    // A server failure only stops the spinners; the list and the status view keep
                    // their previous state.
                    override fun onFailure(t: ApiException?) {
                        showNormalView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is handed to the base class through addDisposable.
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        showNormalView()
                        ToastUtils.showToastShot("请检查网络")
                    }
                })

    }

    /**
     * Both the refresh and the load-more indicator are finished, whichever of them started the
     * request.
     */
    fun showNormalView() {
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }
}
