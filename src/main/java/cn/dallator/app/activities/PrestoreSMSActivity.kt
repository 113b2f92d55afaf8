/*
 * Shows a paged list of stored SMS entries with pull-to-refresh, load-more, swipe-to-delete and
 * tap-to-edit. storeSmses is the single list the adapter renders, and requestData appends each
 * fetched page to it. Because of that, every full reload first clears the list, resets pageNo to 1
 * and hasMore to true, and re-enables load-more. The paging fields isRefresh, pageNo, hasMore and
 * pageSize come from BaseActivity and are shared by the refresh, load-more, delete and result
 * paths.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.StoreSmsAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.recycleview.SwipeItemLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.StoreSMSModel
import com.dalvovex.networkapi.api.model.StoreSms

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_prestore_sms.*

class PrestoreSMSActivity : BaseActivity() {

    // Backing list handed to the adapter by reference; it is mutated in place and followed by
    // notifyDataSetChanged, never replaced.
    val storeSmses = ArrayList<StoreSms>()
    private var storeSmsAdapter: StoreSmsAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_prestore_sms
    }

    override fun initView() {
        rvPrestoreSms.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is created here, so the ?. calls in initListener only attach listeners if
        // this has already run.
        storeSmsAdapter = StoreSmsAdapter(storeSmses)
        rvPrestoreSms.adapter = storeSmsAdapter
        rvPrestoreSms.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
    }

    override fun initListener() {

        // Tapping an item opens SendSMSNewActivity with is_from_store set and the item passed as
        // an extra; request code 100 is matched in onActivityResult to reload the list.
        storeSmsAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<StoreSms> {
            override fun onItemClick(v: View, position: Int, model: StoreSms) {
                val intent = Intent(this@PrestoreSMSActivity, SendSMSNewActivity::class.java)
                intent.putExtra("is_from_store", true)
                intent.putExtra("STORE_SMS", model)

                startActivityForResult(intent, 100)
            }
        })

        storeSmsAdapter?.singleCallback = object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position: Any?) {
                // Only callback type 1 deletes; position arrives as Any and is cast to Int to
                // index storeSmses and pick the id to delete.
                if (type != null && type == 1) {
                    ApiManager.instance.requestStoreSmsDelete(storeSmses[position as Int].id)
                        .compose(SchedulersUtil.applyApiSchedulers())
                        .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                            override fun onSubscribe(d: Disposable) {
                                addDisposable(d)
                            }

                            override fun onFailure(e: ApiException?) {
                                showNormalView()
                            }

                            // After a delete the whole list is reloaded from page 1 rather than
                            // one row being removed, so the rows and the total count shown both
                            // come from a fresh fetch.
                            override fun onSuccess(t: BaseResponse<String>) {
                                showNormalView()
                                isRefresh = true
                                pageNo = 1
                                hasMore = true
                                storeSmses.clear()
                                storeSmsAdapter?.notifyDataSetChanged()
                                refresh.setEnableLoadmore(true)
                                requestData()
                            }

                            override fun onNetWorkError() {
                                showNormalView()
                                ToastUtils.showToastShot("请检查网络")
                            }

                        })
                }
            }
        }

        findViewById<CommonTitleView>(R.id.commonTitleView).setRight2Click(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The title's second right action opens the same screen without extras; it is not
                // started for result, so returning from it does not trigger a reload.
                startActivity(Intent(this@PrestoreSMSActivity, SendSMSNewActivity::class.java))
            }
        })

        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = true
                pageNo = 1
                hasMore = true

                storeSmses.clear()
                storeSmsAdapter?.notifyDataSetChanged()
                refresh.setEnableLoadmore(true)
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // pageNo is advanced before the request is made; requestData's failure handlers
                // undo the increment.
                if (hasMore) {
                    pageNo += 1
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refresh.finishLoadmore()
                }
            }

        })
        refresh.setEnableOverScroll(false)
    }

    override fun requestData() {
        ApiManager.instance.requestStoreSmsList(pageNo, pageSize)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<StoreSMSModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onFailure(e: ApiException?) {
                    showNormalView()
                    // Rolls back a load-more increment: a failed fetch of page 3 returns pageNo to
                    // 2, so the next load-more retries page 3. Refreshes keep page 1.
                    if (!isRefresh && pageNo > 1) pageNo -= 1
                }

                override fun onSuccess(t: BaseResponse<StoreSMSModel>) {
                    showNormalView()
                    t.data?.let { storeSMSModel ->
                        storeSmses.addAll(storeSMSModel.data)
                        // A short page marks the end. With pageSize 20 and 12 items returned,
                        // hasMore becomes false and load-more stays disabled until the next full
                        // reload.
                        if (storeSMSModel.data.size < pageSize){
                            hasMore = false
                            refresh.setEnableLoadmore(false)
                        }
                        storeSmsAdapter?.notifyDataSetChanged()
                        // Emptiness is judged on the accumulated list, not on this page, so an
                        // empty later page keeps the content view.
                        if (storeSmses.isEmpty()) {
                            // 显示空页面
                            listTotalCount.visibility = View.GONE
                            multipleStatusView.showEmpty()
                        } else {
                            listTotalCount.visibility = View.VISIBLE
                            // The total shown is the server's count field, not storeSmses.size.
                            listTotalCount.text = "共${storeSMSModel.count}条数据"
                            multipleStatusView.showContent()
                        }
                    }
                }

                override fun onNetWorkError() {
                    showNormalView()
                    if (!isRefresh && pageNo > 1) pageNo -= 1
                    ToastUtils.showToastShot("请检查网络")
                }
            })

    }

    // Called from every response path so that neither the popup nor a refresh indicator is left
    // running.
    fun showNormalView() {
        loadingPopupWindows?.dismissPopupWindows()
        refresh.finishRefreshing()
        refresh.finishLoadmore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Any return from request 100 reloads the list regardless of resultCode; the fetch is
        // posted to run 200 ms later on the refresh view.
        if (requestCode == 100) {
            isRefresh = true
            pageNo = 1
            hasMore = true
            storeSmses.clear()
            storeSmsAdapter?.notifyDataSetChanged()
            refresh.setEnableLoadmore(true)
            refresh.postDelayed({
                requestData()
            }, 200)
        }
    }
}
