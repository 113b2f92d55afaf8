/*
 * Shows a paged, pull-to-refresh list of blacklist entries, with delete and edit actions per item
 * and buttons that open the search and add screens. requestData fetches a page, and setLayoutData
 * merges it into the shared blackList that the adapter displays. refreshData resets to page 1, and
 * loadMoreData advances pageNo only while hasMore holds. Deletions go through
 * requestDelBlackListById, which changes the list and count only when the server reports success.
 * Each subscription's Disposable is kept in disposableList and disposed in onDestroy, and a
 * RESULT_OK return from the add/edit screen triggers a refresh.
 */
package cn.dallator.app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.dallator.app.R
import cn.dallator.app.activities.BlackListSearchActivity
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.adapter.BlackListAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.BlackListModel
import com.dalvovex.networkapi.api.model.BlackListQueryModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_black_list.*

class BlackListFragment : BaseFragment() {

    //黑名单列表数据
    private val blackList = arrayListOf<BlackListModel>()
    // Assigned in initView; any use before that throws because the property is lateinit.
    private lateinit var blackListAdapter: BlackListAdapter

    // The server's total count, kept so a delete can lower the shown count without fetching again.
    private var totalCount = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_black_list
    }

    override fun initView() {
        rvBlackList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter gets this same blackList instance, so changing the list and then calling
        // notifyDataSetChanged updates the view.
        blackListAdapter = BlackListAdapter(blackList)
        // The positions passed to these callbacks index directly into blackList.
        blackListAdapter.setDelBlackListCallBack(object :BlackListAdapter.DelBlackListCallBack{
            override fun delBlackList(position: Int) {
                requestDelBlackListById(position)
            }

            override fun editBlackList(position: Int) {
                //跳转到修改页面
                launchToActivity(R.string.add_black_list,blackList[position])
            }
        })
        rvBlackList.adapter = blackListAdapter

        rvBlackList.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(activity))
    }

    /**
     * 设置黑名单列表数据
     */
    private fun setLayoutData(query: BlackListQueryModel) {
        //设置页码信息

        totalCount = query.count
        updataCount(query.count)

        // A full page means more rows may follow. With pageSize 10, a page of 10 rows sets hasMore
        // true and a page of 7 sets it false. An exactly full last page leads to one more request
        // that returns no rows.
        hasMore = query.data.size >= query.pageSize

        //设置列表数据
        // A refresh replaces the list, even when it returns no rows. Load-more pages are appended
        // after the rows already shown.
        if (isRefresh) {
            blackList.clear()
        }
        if (query.data.size > 0) {
            blackList.addAll(query.data)
        }
        blackListAdapter.notifyDataSetChanged()

        // Runs after every merge, so a refresh that returns nothing switches to the empty view.
        if(blackList.isEmpty()){
            multipleStatusView.showEmpty()
        }else{
            multipleStatusView.showContent()
        }
    }

    /**
     * 更新信息条数
     */
    private fun updataCount(count: Int) {

        // A count of zero or less hides the label, although its text is still set.
        tvBlackListNum.visibility = if (count>0) View.VISIBLE else View.GONE

        tvBlackListNum.text = "共${count}条数据"
    }

    /**
     * 删除黑名单
     */
    private fun requestDelBlackListById(delPosition:Int) {
        activity?.let {
            // The item is taken before the request, so onSuccess removes that object and not
            // whatever sits at the position by then.
            val item = blackList[delPosition]
            ApiManager.getInstance().requestDelBlackListById(item.id)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onSuccess(serverModel: BaseResponse<String>) {

                        // The count and list change only on a reported success, but any message
                        // the server returns is shown either way.
                        if(serverModel.isSuccess){
                            totalCount --
                            updataCount(totalCount)
                            blackList.remove(item)
                            blackListAdapter.notifyDataSetChanged()
                        }

                        serverModel.data?.let{ data->
                            ToastUtils.showToastShot(data)
                        }
                        if(blackList.isEmpty()){
                            multipleStatusView.showEmpty()
                        }else{
                            multipleStatusView.showContent()
                        }
                    }

                    override fun onFailure(apiException: ApiException) {
                        ToastUtils.showToastShot("删除失败")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onNetWorkError() {
                        // The toast is posted through a view, so it runs on the main thread. If
                        // that view is null, the toast is skipped.
                        commonTitleView?.post {
                            ToastUtils.showToastShot("请检查网络")
                        }
                    }
                })
        }
    }

    /**
     * 请求黑名单数据
     */
    override fun requestData() {
        activity?.let {

            // pageNo and pageSize are fields inherited from the base fragment and are set by
            // refreshData or loadMoreData before this call.
            ApiManager.getInstance().requestBlackListQuery(pageNo, pageSize)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<BlackListQueryModel>>() {
                    override fun onSuccess(serverModel: BaseResponse<BlackListQueryModel>) {
                        // If data is null, the list is left unchanged, but both indicators below
                        // are still finished.
                        serverModel.data?.let{ blackListQueryData->
                            setLayoutData(blackListQueryData)
                        }
                        // Both finish calls are made because the same request serves
                        // pull-to-refresh and load-more, and the code does not track which one
                        // started it.
                        refreshBlackList.finishRefreshing()
                        refreshBlackList.finishLoadmore()
                    }

                    override fun onFailure(apiException: ApiException) {
                        refreshBlackList.finishRefreshing()
                        refreshBlackList.finishLoadmore()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableList.add(d)
                    }

                    override fun onNetWorkError() {
                        commonTitleView?.post {
                            ToastUtils.showToastShot("请检查网络")
                        }
                        refreshBlackList.finishRefreshing()
                        refreshBlackList.finishLoadmore()
                    }
                })
        }
    }

    override fun initListener() {
        flBlackListSearch.setOnClickListener {
            startActivity(Intent(activity,BlackListSearchActivity::class.java))
        }

        rlBlackListAdd.setOnClickListener{
            //跳转到添加页面
            launchToActivity(R.string.add_black_list)
        }

        refreshBlackList.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                loadMoreData()
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                refreshData()
            }
        })
    }
    /**
     * 刷新数据
     */
    private fun refreshData() {
        // isRefresh tells setLayoutData to clear the list before adding page 1.
        isRefresh = true
        hasMore = true
        pageNo = 1
        requestData()
    }

    /**
     * 更多数据
     */
    private fun loadMoreData() {
        isRefresh = false
        // When there are no more pages, no request is sent, so the indicators must be stopped
        // here.
        if (hasMore) {
            pageNo++
            requestData()
        } else {
            ToastUtils.showCustomToast("没有更多了")
            refreshBlackList.finishRefreshing()
            refreshBlackList.finishLoadmore()
        }

    }

    // tagId is put into the bundle under KEY_FRAGMENT_TAG. black is attached only when editing, so
    // adding sends no entry. Request code 98 is matched in onActivityResult.
    private fun launchToActivity(tagId: Int, black: BlackListModel?=null) {
        run {
            val intent = Intent(context, MineContainerActivity::class.java)
            val bundle = Bundle()
            black?.let{
                bundle.putSerializable("KEY_MESSAGE_DETAIL", it)
            }
            bundle.putInt("KEY_FRAGMENT_TAG", tagId)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivityForResult(intent, 98)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing these subscriptions stops their callbacks from touching views after the
        // fragment is destroyed.
        for (disposable in disposableList) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 98 triggers a refresh. The list reloads from page 1, so
        // an added or edited entry shows up.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                98 -> {
                    refreshData()
                }
                else -> {
                }
            }
        }
    }
}
