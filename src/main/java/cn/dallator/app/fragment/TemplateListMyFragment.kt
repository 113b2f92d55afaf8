/*
 * Shows the user's own templates as a paged, pull-to-refresh list that can be reordered by
 * dragging and pruned through a delete confirmation popup. Pages are requested from the presenter
 * with pageNo and pageSize, and onTemplateModel appends each page to templateModels, which backs
 * the adapter. Refresh empties the list and restarts at page 1, while load-more advances pageNo
 * only while hasMore holds. Each drag step swaps entries in templateModels and sends the full id
 * order through listSort, with refresh and load-more switched off until the drag ends.
 */
package cn.dallator.app.fragment

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.adapter.TemplateAdapter
import cn.dallator.app.base.MvpBaseFragment
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.mvp.presenter.ITemplatePresenter
import cn.dallator.app.mvp.presenter.TemplatePresenterImpl
import cn.dallator.app.mvp.view.ITemplateView
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.dialog.CommonPopupWindows
import cn.dallator.app.widget.recycleview.OnRecyclerItemClickListener
import cn.dallator.app.widget.recycleview.SwipeRecyclerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.TemplateModel
import java.util.ArrayList
import java.util.Collections

class TemplateListMyFragment : MvpBaseFragment<ITemplatePresenter>(), ITemplateView {
    private var templateAdapter: TemplateAdapter? = null
    /**
     * Backs the adapter built in initView; every change to it here is followed by a notify call on
     * templateAdapter.
     */
    val templateModels = ArrayList<Template>()
    /**
     * Null until initListener attaches the ItemTouchHelper, so earlier startDrag calls through ?.
     * do nothing.
     */
    var mItemTouchHelper: ItemTouchHelper? = null
    override fun createPresenter() = TemplatePresenterImpl(this)
    override fun getLayoutId() = R.layout.fragment_template_list
    override fun initView() {
        requireView().findViewById<SwipeRecyclerView>(R.id.tvTemplate).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            templateAdapter = TemplateAdapter(templateModels).apply { isShowTouch = true }
            templateAdapter?.isShowLeftSendType = true
            adapter = templateAdapter
        }
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).setEnableOverScroll(false)
    }

    override fun requestData() {
        mPresenter?.requestPassContentTemplateList(pageNo, pageSize)
    }

    override fun initListener() {
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                // Clearing before the request matters because onTemplateModel appends, so without
                // it page 1 would be added twice.
                isRefresh = true
                pageNo = 1
                hasMore = true
                templateModels.clear()
                templateAdapter?.notifyDataSetChanged()
                requestData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                isRefresh = false
                // hasMore turns false once a page is short, e.g. pageSize 10 and 7 items returned;
                // finishLoadmore is called here because no request is made to end the spinner.
                if (hasMore) {
                    ++pageNo
                    requestData()
                } else {
                    ToastUtils.showCustomToast("没有更多了")
                    requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
                }
            }
        })
        // Type 0 carries a ViewHolder and starts a drag; type 2 carries an Int position for
        // deletion, and either cast throws if the payload has the other type.
        templateAdapter?.singleCallback = SingleCallback { type: Int?, holder: Any? ->
            if (type == 0) {
                mItemTouchHelper?.startDrag(holder as RecyclerView.ViewHolder)
            } else if (type == 2) {
                activity.let {
                    it ?: return@let
                    commonPopupWindows = CommonPopupWindows(it)
                    commonPopupWindows?.setTitle(getString(R.string.del_template))
                    commonPopupWindows?.setLeftText(getString(R.string.cancel))
                    commonPopupWindows?.setRightText(getString(R.string.del), R.color.color_red)
                    commonPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                        override fun onSingleCallback(type: Int?, click: Any?) {
                            // Only a true click value sends the delete request; any other Boolean
                            // just lets the popup close.
                            if (click as Boolean) {
                                // The id is read at the given position and the position is passed
                                // along so onDelSuccess can remove the same row.
                                mPresenter?.requestDeleteTemplate(
                                    templateModels[holder as Int].id,
                                    holder
                                )
                            }
                        }
                    })
                    commonPopupWindows?.showPopupWindow(it.window)
                }
            }
        }
        // Long press starts the drag here by hand because isLongPressDragEnabled returns false.
        requireView().findViewById<SwipeRecyclerView>(R.id.tvTemplate).addOnItemTouchListener(object : OnRecyclerItemClickListener(requireView().findViewById<SwipeRecyclerView>(R.id.tvTemplate)) {
            override fun onItemClick(vh: RecyclerView.ViewHolder?) {}
            override fun onItemLongClick(vh: RecyclerView.ViewHolder?) {
                if (vh != null && mItemTouchHelper != null) {
                    mItemTouchHelper?.startDrag(vh)
                }
            }
        })
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Grid layouts may drag in four directions and linear ones only up and down; swipe
                // flags are 0, so onSwiped never has work.
                return if (recyclerView.layoutManager is GridLayoutManager) {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                } else {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }
            }

            //拖动item时回调
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.adapterPosition //拖动的位置
                val toPosition = target.adapterPosition //目标位置
                // Adjacent swaps shift the in-between items by one, e.g. from 1 to 3 swaps (1,2)
                // then (2,3); upward from 3 to 1 swaps (3,2) then (2,1).
                if (fromPosition < toPosition) { //向下拖动 交换
                    for (i in fromPosition until toPosition) {
                        Collections.swap(templateModels, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(templateModels, i, i - 1)
                    }
                }
                templateAdapter?.notifyItemMoved(fromPosition, toPosition) //RecyclerView拖动起来
                // Runs on every onMove step, so a drag across three rows sends three sort
                // requests, each with the full current order.
                listSort()
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {} //滑动disable
            override fun isLongPressDragEnabled(): Boolean {
                return false
            } //长按选中Item的时候开始调用//提示用户此时滑动操作

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // Turning off refresh and load-more keeps the list from being cleared or appended
                // while positions are being swapped.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (viewHolder?.itemView != null) {
                        viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.transparent30_w))
                    }
                    requireView().findViewById<CustomRefreshLayout>(R.id.refresh)?.setEnableRefresh(false)
                    requireView().findViewById<CustomRefreshLayout>(R.id.refresh)?.setEnableLoadmore(false)
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            //用户操作完毕后调用
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Restores the background changed in onSelectedChanged and rebinds every row so
                // each one reflects its position after the moves.
                viewHolder.itemView.setBackgroundColor(Color.WHITE)
                //完成拖动后刷新整个适配器
                recyclerView.adapter?.notifyDataSetChanged()
                requireView().findViewById<CustomRefreshLayout>(R.id.refresh)?.setEnableRefresh(true)
                requireView().findViewById<CustomRefreshLayout>(R.id.refresh)?.setEnableLoadmore(true)
            }
        }).also { mItemTouchHelper = it }.attachToRecyclerView(requireView().findViewById<SwipeRecyclerView>(R.id.tvTemplate))
    }

    /**
     * Collects the ids as strings in the current list order; an empty list sends an empty list.
     */
    fun listSort() {
        val ids = ArrayList<String>()
        for (item in templateModels) {
            ids.add(item.id.toString())
        }
        mPresenter?.requestTemplateSort(ids)
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the request.
     */
    override fun showNormalView() {
        super.showNormalView()
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        requireView().findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }

    override fun onTemplateModel(templateModel: TemplateModel) {
        showNormalView()
        templateModels.addAll(templateModel.data)
        // A page shorter than pageSize means no further pages, e.g. 4 items with pageSize 10; a
        // page of exactly pageSize keeps hasMore true.
        if (templateModel.data.size < pageSize)
            hasMore = false
        templateAdapter?.notifyDataSetChanged()
        // An empty list hides the tips and shows the empty state, and the tips become visible only
        // with two or more templates.
        if (templateModels.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
        } else {
            if (templateModels.size == 1) {
                requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
            }
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
        }
    }

    /**
     * The position must still be a valid index into templateModels; rows after it move up by one.
     */
    override fun onDelSuccess(position: Int) {
        templateModels.removeAt(position)
        templateAdapter?.notifyItemRemoved(position)
    }


}
