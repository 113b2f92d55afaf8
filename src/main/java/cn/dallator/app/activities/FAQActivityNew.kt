/*
 * Shows a paged FAQ list filtered by group. requestData fetches the groups, turns each into a
 * radio button and checks the first one, which fires the group listener. That listener clears the
 * list and calls requestList with the group's id. requestList appends each returned page to
 * mFAQModels, the list the adapter reads, and updates the base class's page and more-data flags.
 * Pull-to-refresh and load-more reuse the last requested group, and tapping an item opens either a
 * detail screen by id or a web view by url.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import cn.dallator.app.R
import cn.dallator.app.adapter.FAQAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRadioButton
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.FAQListModel
import com.dalvovex.networkapi.api.model.FAQModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_faq_list.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FAQActivityNew : BaseActivity() {
    private lateinit var mFAQAdapter: FAQAdapter
    /**
     * Backing list shared with mFAQAdapter: it is cleared on refresh or group change and appended
     * for each page, so every change is followed by notifyDataSetChanged.
     */
    private val mFAQModels = ArrayList<FAQModel>()
    /**
     * Group id sent with each list request; it stays 0 until a group is checked, and it is also
     * set to 0 when requestList receives null.
     */
    private var lastRequestId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_faq_list
    }

    override fun initView() {
        rvFQAList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mFAQAdapter = FAQAdapter(mFAQModels)
        rvFQAList.adapter = mFAQAdapter
    }

    override fun initListener() {
        mFAQAdapter.setMRVItemClickListener(object : OnRvItemClickListener<FAQModel> {
            override fun onItemClick(view: View, position: Int, data: FAQModel) {
                val intent: Intent
                // Items without a url open the native detail screen, which reads the "id" extra;
                // items with a url are opened in the web view instead.
                if (TextUtils.isEmpty(data.url)) {
                    intent = Intent(this@FAQActivityNew, FAQDetailActivity::class.java)
                    intent.putExtra("id", data.id)
                } else {
                    intent = Intent(this@FAQActivityNew, WebViewActivity::class.java)
                    intent.putExtra("url", data.url)
                }
                startActivity(intent)
            }
        })

        commonTitleView.setRight2Click(View.OnClickListener { gotoMsgAsk() })
        // checkedId is the group id given to the radio button in requestData, so it goes straight
        // into the request; paging is reset and the list emptied first so the new group's page 1
        // does not mix with old rows.
        rvIndustry.setOnCheckedChangeListener { group, checkedId ->
            setRefresh(true)
            setPageNo(1)
            setHasMore(true)
            mFAQModels.clear()
            mFAQAdapter.notifyDataSetChanged()
            refresh.setEnableLoadmore(true)
            requestList(checkedId)
        }

        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                setRefresh(true)
                setPageNo(1)
                setHasMore(true)
                mFAQModels.clear()
                mFAQAdapter.notifyDataSetChanged()
                refresh.setEnableLoadmore(true)
                // Called without an argument, so the group chosen last is refreshed.
                requestList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                setRefresh(false)
                // hasMore turns false once a page comes back short, so the page counter only
                // advances while more rows may exist.
                if (getHasMore()) {
                    setPageNo(getPageNo() + 1)
                    requestList()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    refresh.finishLoadmore()
                }
            }
        })
        refresh.setEnableOverScroll(false)
    }

    private fun gotoMsgAsk() {
        GlobalScope.launch {
            val intent = Intent(this@FAQActivityNew, MsgAskActivity::class.java)
            startActivity(intent)
        }
    }

    // Without an argument the last selected group is requested again
    private fun requestList(id: Int? = lastRequestId) {
        // A null id falls back to 0, and the value is kept for later refresh and load-more calls.
        lastRequestId = id ?: 0
        ApiManager.getInstance().requestFAQList(getPageNo(), getPageSize(), lastRequestId)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<FAQListModel?>>() {
                    override fun onSuccess(t: BaseResponse<FAQListModel?>) {
                        showNormalView()
                        loadingPopupWindows?.dismissPopupWindows()
                        t.data?.let {
                            mFAQModels.addAll(it.data)
                            mFAQAdapter.notifyDataSetChanged()
                            // A short page ends paging: with a page size of 10 and 7 rows
                            // returned, hasMore becomes false and later load-more attempts only
                            // show the toast.
                            if (it.data.size < getPageSize()) {
                                setHasMore(false)
                            }
                        }
                        // Checked after appending, so the empty view shows only when no page so
                        // far has held any rows.
                        if (mFAQModels.isEmpty()) {
                            multipleStatusView.showEmpty()
                        } else {
                            multipleStatusView.showContent()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNetWorkError() {
                        showNormalView()
                        // Undoes the increment from onLoadMore so the same page is asked for
                        // again: a failed page 3 sets the counter back to 2, and the next
                        // load-more requests 3 again; page 1 is never lowered.
                        if (getPageNo() > 1) setPageNo(getPageNo() - 1)
                        ToastUtils.showToastShot("请检查网络")
                    }

                    override fun onFailure(t: ApiException?) {
                        showNormalView()
                        if (getPageNo() > 1) setPageNo(getPageNo() - 1)
                    }
                })
    }

    override fun requestData() {
        loadingPopupWindows?.showPopupWindow(window.decorView)
        ApiManager.getInstance().requestAvailableList()
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<CommonModel>>>() {
                    // Only the loading popup is dismissed here, and no list request is made.
                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<ArrayList<CommonModel>>) {
                        val models = t.data
                        // With no groups, the list is fetched once with the current lastRequestId
                        // (0 at first), and no radio buttons are added.
                        if (models == null || models.isEmpty()) {
                            requestList()
                            return
                        }
                        // After this loop the first button is checked, which fires the listener
                        // set in initListener and loads that group's first page.
                        for (i in 0 until models.size) {
                            val rBtn = LayoutInflater.from(this@FAQActivityNew).inflate(R.layout.item_template_reference, null, false) as CustomRadioButton
                            // The button id is the group id, which the checked-change listener
                            // passes on to requestList.
                            rBtn.id = models[i].id
                            rBtn.text = models[i].groupName
                            // Up to four groups share the screen width evenly; for example, 3
                            // groups on a 1080 px screen get 360 px each. With more groups, the
                            // layout's own width is kept.
                            if (models.size <= 4) {
                                rBtn.width = DeviceUtils.getScreenWidth(this@FAQActivityNew) / models.size
                            }
                            rvIndustry.addView(rBtn)
                        }
                        (rvIndustry.getChildAt(0) as RadioButton).isChecked = true
                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    /**
     * Called on every requestList outcome: it hides the loading popup shown by requestData and
     * ends whichever of refresh or load-more is running.
     */
    fun showNormalView() {
        loadingPopupWindows?.dismissPopupWindows()
        refresh.finishRefreshing()
        refresh.finishLoadmore()
    }

}
