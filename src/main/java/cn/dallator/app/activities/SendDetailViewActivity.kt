/*
 * Shows the entries of one send detail in a list of SendDetailView rows held in detailViews and
 * drawn by SendDetailViewAdapter. It reads an int "id" extra on load. requestData currently shows
 * a toast and finishes the activity. The refresh layout drives paging: pull-to-refresh resets
 * paging state and reloads, and load-more advances pageNo while hasMore is true. The title's right
 * icon opens SendDetailSearchActivity.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.SendDetailViewAdapter
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CommonTitleView
import cn.dallator.app.widget.CustomRefreshLayout

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.model.SendDetailView

class SendDetailViewActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_send_detail_view
    private var detailId = 0
    override fun initView() {
        findViewById<RecyclerView>(R.id.rvSendDetailView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter wraps detailViews directly, so changes to the list need a notify call to
        // appear.
        sendDetailViewAdapter = SendDetailViewAdapter(detailViews)
        findViewById<RecyclerView>(R.id.rvSendDetailView).adapter = sendDetailViewAdapter
        sendDetailViewAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<SendDetailView> {
            override fun onItemClick(itemView: View, position: Int, data: SendDetailView) {
                startActivity(Intent(this@SendDetailViewActivity, SendDetailViewActivity::class.java))
            }
        })
    }

    override fun requestData() {
        detailId = intent.getIntExtra("id", 0)
        ToastUtils.showCustomToast("接口未提供")
        finish()
    }

    override fun initListener() {
        findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Resets paging to page 1 and empties the list before requesting, so old rows are
                // not left on screen during the reload.
                isRefresh = true
                pageNo = 1
                hasMore = true
                detailViews.clear()
                sendDetailViewAdapter?.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                isRefresh = false
                // In this class hasMore is set back to true only by onRefresh. Once it is false,
                // load-more just shows a toast and stops the indicator.
                if (hasMore) {
                    pageNo++
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }
        })
        findViewById<CommonTitleView>(R.id.commonTitleView).setRightIconClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SendDetailViewActivity, SendDetailSearchActivity::class.java))
            }

        })
    }

    private var sendDetailViewAdapter: SendDetailViewAdapter? = null
    /**
     * Backing list shared with sendDetailViewAdapter; mutate it, then notify the adapter.
     */
    private val detailViews: ArrayList<SendDetailView> = arrayListOf()
}
