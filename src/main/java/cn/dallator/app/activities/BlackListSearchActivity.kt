/*
 * Searches a blacklist by keyword and lists the matches in a swipeable RecyclerView whose rows
 * offer delete and edit actions. The base search activity supplies the search field, the shared
 * searchResultList, searchAdapter and the request hooks; this class wires BlackListAdapter to that
 * list. requestDataByWord replaces the list with each server result. Delete calls the server by
 * entry id before removing the row locally, and edit opens MineContainerActivity with the entry.
 * Every RxJava subscription is handed to the base class's disposable store.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.R
import cn.dallator.app.adapter.BlackListAdapter
import cn.dallator.app.base.BaseSearchActivity
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.recycleview.SwipeItemLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BlackListModel
import com.dalvovex.networkapi.api.model.BlackListQueryModel
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BlackListSearchActivity : BaseSearchActivity<BlackListModel>() {

    override fun initView() {
        super.initView()
        // Forces plain-text input on the search field.
        findViewById<EditText>(R.id.etSearch).inputType = InputType.TYPE_CLASS_TEXT
        findViewById<RecyclerView>(R.id.rvSearchResult).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // Refresh, load-more and overscroll are all off, so the list changes only through a search
        // or a delete.
        findViewById<CustomRefreshLayout>(R.id.refresh).apply {
            setEnableOverScroll(false)
            setEnableRefresh(false)
            setEnableLoadmore(false)
        }
        // initListener casts searchAdapter to BlackListAdapter, so it relies on this assignment
        // having already run.
        searchAdapter = BlackListAdapter(searchResultList)
        findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSearchResult).adapter = searchAdapter
        // Lets a row slide open to expose its delete and edit actions.
        findViewById<RecyclerView>(R.id.rvSearchResult).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
    }

    override fun initListener() {
        super.initListener()
        (searchAdapter as BlackListAdapter).setDelBlackListCallBack(object: BlackListAdapter.DelBlackListCallBack{
            // Positions from the adapter index directly into searchResultList.
            override fun delBlackList(position: Int) {
                requestDelBlackListById(position)
            }

            override fun editBlackList(position: Int) {
                // Edit reuses the add_black_list string id as the fragment tag and passes the
                // tapped entry along with it.
                launchToActivity(R.string.add_black_list,searchResultList[position])
            }
        })
    }

    /**
     * Wraps an optional entry under KEY_MESSAGE_DETAIL and the tag under KEY_FRAGMENT_TAG in a
     * bundle, nested in the intent as KEY_MINE_BUNDLE. Any result returns with request code 98.
     */
    private fun launchToActivity(tagId: Int, blackListModel: BlackListModel? = null) {
        GlobalScope.launch {
            val intent = Intent(this@BlackListSearchActivity, MineContainerActivity::class.java)
            val bundle = Bundle()
            blackListModel?.let {
                bundle.putSerializable("KEY_MESSAGE_DETAIL", it)
            }
            bundle.putInt("KEY_FRAGMENT_TAG", tagId)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivityForResult(intent, 98)
        }
    }


    private fun requestDelBlackListById(position:Int) {
        // Captured before the call, so the removal later acts on this object rather than on
        // whatever then sits at the position.
        val item = searchResultList[position]
        ApiManager.getInstance()
            .requestDelBlackListById(item.id)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {

                override fun onFailure(err: ApiException) {
                    ToastUtils.showToastShot("删除失败")
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so the base class can dispose the request.
                    disposableList.add(d)
                }

                override fun onSuccess(res: BaseResponse<String>) {
                    if(res.isSuccess()){
                        // Removes the entry captured when delete was tapped, and only when
                        // the server reports success; the toast below shows whatever message the
                        // response carries, either way.
                        searchResultList.remove(item)
                        searchAdapter?.notifyDataSetChanged()
                    }
                    // The server's message is shown whether or not the delete succeeded.
                    res.data?.let {
                        ToastUtils.showToastShot(it)
                    }
                }
                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     * Each search replaces the whole result list rather than appending a page.
     */
    override fun requestDataByWord(word: String) {
        ApiManager.getInstance().requestBlackListSearch(word)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<BlackListQueryModel>>() {

                override fun onFailure(err: ApiException) {
                    showNormalView()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(res: BaseResponse<BlackListQueryModel>) {
                    showNormalView()
                    // When data is null, the list keeps its previous contents, and the empty check
                    // below runs against them.
                    res.data?.let {
                        showResult()
                        searchResultList.clear()
                        searchResultList.addAll(it.data)
                        // A short page marks the end, e.g. 7 items with a pageSize of 10 sets
                        // hasMore to false. Nothing here sets it back to true.
                        if (it.data.size < pageSize) hasMore = false
                        searchAdapter?.notifyDataSetChanged()
                    }
                    // Switches between the empty state and the content state of the status view.
                    if (searchResultList.isNullOrEmpty()) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    } else {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    }
                }

                override fun onNetWorkError() {
                    showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    /**
     * Ends any running refresh or load-more animation. It is called on success, on failure and on
     * a network error.
     */
    fun showNormalView(){
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }

}
