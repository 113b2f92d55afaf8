/*
 * Shows the groups fetched from the server in a selectable list and keeps the host
 * BatchImportActivity's chosen group names and running chooseCount in step with each tap. initView
 * builds the adapter over arrayList, and requestData must run after it, because it attaches the
 * tap listener to that adapter and then fills the same list from the network. Selecting a group
 * adds its cnt to the activity's total, which may not pass 200, and deselecting subtracts it.
 * Hiding the fragment clears every selection and sets the total back to the activity's count.
 */
package cn.dallator.app.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.activities.BatchImportActivity
import cn.dallator.app.adapter.ChooseGroupAdapter
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.MultipleStatusView

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.GroupNameModel

import io.reactivex.disposables.Disposable

class SendChooseGroupsFragment : BaseFragment() {

    private var chooseGroupAdapter: ChooseGroupAdapter? = null
    /**
     * Holds both the loaded groups and their select flags; the tap handler and onHiddenChanged
     * change these flags in place and then notify the adapter.
     */
    private var arrayList = arrayListOf<GroupNameModel>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_groups
    }

    override fun initView() {
        chooseGroupAdapter = ChooseGroupAdapter(arrayList)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewGroup).adapter = chooseGroupAdapter
    }

    override fun requestData() {
        // Uses the safe call, so this listener is attached only if initView has already created
        // the adapter.
        chooseGroupAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<GroupNameModel> {
            override fun onItemClick(view: View, position: Int, data: GroupNameModel) {
                // The position indexes arrayList directly, so it must match the adapter's row
                // order.
                if (arrayList[position].select) {
                    //取消选中就不判断总数是否超过200了
                    arrayList[position].select = false
                    (activity as BatchImportActivity).chooseGroupName.remove(data.groupName)
                    (activity as BatchImportActivity).chooseCount -= data.cnt
                    chooseGroupAdapter?.notifyItemChanged(position)
                } else {
                    // Only a new selection is checked against the limit. For example, with
                    // chooseCount 150, a group with cnt 60 gives 210, so the toast is shown and
                    // nothing changes, while cnt 50 gives exactly 200 and is allowed.
                    if ((activity as BatchImportActivity).chooseCount + data.cnt > 200) {
                        ToastUtils.showCustomToast("一次发送数据最多不得超过200")
                    } else {
                        (activity as BatchImportActivity).addChooseCount(data.cnt)

                        (activity as BatchImportActivity).chooseGroupName.add(data.groupName)

                        arrayList[position].select = true
                        chooseGroupAdapter?.notifyItemChanged(position)

                    }
                }
            }

        })
        // The subscription is stored through onSubscribe in disposableList, which comes from
        // BaseFragment.
        ApiManager.getInstance().requestGetGroups().compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<ArrayList<GroupNameModel>>>() {
                override fun onFailure(t: ApiException?) {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }

                override fun onSuccess(t: BaseResponse<ArrayList<GroupNameModel>>) {
                    // A null data field adds nothing, so the list stays as it was and is then
                    // shown as empty if nothing was loaded before.
                    t.data?.let {
                        arrayList.addAll(it)
                        chooseGroupAdapter?.notifyDataSetChanged()
                    }
                    if (arrayList.size == 0) {
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

                    } else {
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                    }
                }

                override fun onNetWorkError() {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }

                override fun onSubscribe(d: Disposable) {
                    disposableList.add(d)
                }

            })
    }

    /**
     * Runs only when the fragment becomes hidden and has loaded groups, so switching to another
     * page drops any choices made here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden && arrayList.size > 0) {
            for (i in 0 until arrayList.size) {
                arrayList[i].select = false
            }
            chooseGroupAdapter?.notifyDataSetChanged()
            (activity as BatchImportActivity).chooseGroupName.clear()
            (activity as BatchImportActivity).chooseCount = (activity as BatchImportActivity).count
        }

    }
}
