/*
 * Runs a keyword search over send-detail records and shows them in a list, building on
 * BaseSearchActivity's paging fields (pageNo, pageSize, isRefresh, hasMore) and its
 * searchResultList, which SendDetailAdapter displays directly. requestDataByWord fetches one page
 * and either replaces or extends the list. From a row the user can toggle its mark flag, call or
 * copy its number, open its detail screen, or edit the customer. Editing round-trips through
 * CustomerCreateActivity with request code 1009, and editPosition remembers which row gets the
 * returned name. A non-empty "phone" extra pre-fills the box and starts a search on launch.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.SendDetailAdapter
import cn.dallator.app.base.BaseSearchActivity
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.PhoneUtils
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.CustomRefreshLayout
import cn.dallator.app.widget.MultipleStatusView
import cn.dallator.app.widget.dialog.CallPhonePopupWindows

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.SendDetail
import com.dalvovex.networkapi.api.model.SendDetailModel

import io.reactivex.disposables.Disposable

/**
 * Implements the adapter's editUserInfo through toEdit and the number popup's PhoneBack through
 * call.
 */
class SendDetailSearchActivity : BaseSearchActivity<SendDetail>(), SendDetailAdapter.editUserInfo, CallPhonePopupWindows.PhoneBack {
    override fun initView() {
        super.initView()
        val editText = findViewById<EditText>(R.id.etSearch)
        editText.inputType = InputType.TYPE_CLASS_TEXT
        val recyclerView = findViewById<RecyclerView>(R.id.rvSearchResult)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is given searchResultList itself, so any later change to that list shows up
        // only after a notify call on searchAdapter.
        searchAdapter = SendDetailAdapter(searchResultList)
        val sendAdapter = searchAdapter as SendDetailAdapter
        // Registers this activity so the adapter's edit action reaches toEdit.
        sendAdapter.setMeditUserInfo(this)
        findViewById<RecyclerView>(R.id.rvSearchResult).adapter = searchAdapter
        searchAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<SendDetail>{
            override fun onItemClick(itemView: View, position: Int, data: SendDetail) {
                // The detail screen gets the row's id under the "id" key.
                startActivity(Intent(this@SendDetailSearchActivity,SendDetailViewActivity::class.java).apply {
                    putExtra("id",data.id)
                })
            }
        })
    }

    override fun requestData() {
        val intent = intent
        // A missing or empty "phone" extra leaves the screen idle until the user searches.
        val number = intent.getStringExtra("phone")
        if (number != null) {
            if(!TextUtils.isEmpty(number)){
                findViewById<EditText>(R.id.etSearch).setText(number)
                search()
            }
        }

    }

    override fun initListener() {
        super.initListener()
        searchAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            // type 0: toggle the mark flag of the item at obj; type 4: call the number in obj
            override fun onSingleCallback(type: Int?, obj: Any?) {
                // For type 0, obj is a list position, and the new state is the inverse of the
                // current one. For example, markFlag 0 gives isMark true (mark it), and markFlag 1
                // gives isMark false (unmark it).
                if (type != null&&type==0) {
                    requestDetailMakeFlag((obj as Int),searchResultList[(obj as Int)].id, searchResultList[(obj as Int)].markFlag==0)
                }else if(type != null&& type == 4){
                    PhoneUtils.callPhone(this@SendDetailSearchActivity, obj as String)
                }
            }

        })

    }

    private fun requestDetailMakeFlag(position: Int, id: String, isMark: Boolean) {
        // Keeps the row object, not just its index, so the success handler can find it again by
        // identity after the list may have been cleared or reloaded.
        val item = searchResultList[position]
        ApiManager.getInstance().requestMarkFlagDetailItem(id, isMark)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                    override fun onSubscribe(d: Disposable) {
                        this@SendDetailSearchActivity.addDisposable(d)
                    }

                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                    }

                    override fun onSuccess(t: BaseResponse<String>) {
                        loadingPopupWindows?.dismissPopupWindows()
                        // Identity search: if a new search replaced the list while the request was
                        // in flight, index is -1 and nothing is touched.
                        val index = searchResultList.indexOfFirst { it === item }
                        if (index < 0) {
                            return
                        }
                        // The local flag is set from the requested state, not read from the
                        // response body.
                        if (isMark) {
                            searchResultList[index].markFlag = 1
                        } else {
                            searchResultList[index].markFlag = 0
                        }
                        searchAdapter?.notifyItemChanged(index)
                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    override fun requestDataByWord(word: String) {
        // Fetches the page numbered pageNo, of pageSize items, for word.
        ApiManager.getInstance().requestMTMsgListSearch(pageNo, pageSize,word)
                .compose(SchedulersUtil.applyApiSchedulers())
                .subscribe(object : ApiSubscriber<BaseResponse<SendDetailModel>>() {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponse<SendDetailModel>) {
                        showNormalView()
                        showResult()
                        // A refresh or new search replaces the list, while a load-more keeps the
                        // existing rows and appends the new ones.
                        if (isRefresh) {
                            searchResultList.clear()
                        }
                        t.data?.apply {
                            searchResultList.addAll(data)
                            searchAdapter?.notifyDataSetChanged()
                            // A short page marks the end. With pageSize 10, a page of 7 sets
                            // hasMore false, so no further load-more is requested.
                            if (data.size < pageSize) {
                                hasMore = false
                            }
                        }
                        // Checked after merging, so the empty view appears only when no rows exist
                        // at all, not merely when the last page was empty.
                        if (searchResultList.isEmpty()) {
                            //没有数据
                            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        loadingPopupWindows?.dismissPopupWindows()
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                    }

                    override fun onNetWorkError() {
                        loadingPopupWindows?.dismissPopupWindows()
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showNoNetwork()
                        ToastUtils.showToastShot("请检查网络")
                    }

                })
    }

    /**
     * Shows the content state and stops both the pull-to-refresh and load-more indicators,
     * whichever was active.
     */
    fun showNormalView(){
        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }

    /** The number popup of a row: type 2 copies the number, type 1 calls it. */
    override fun call(phone: String, type: Int) {
        if (type == 2) {
            StringUtils.copy(phone)
            ToastUtils.showToastLong("复制成功")
        } else if (type == 1) {
            PhoneUtils.callPhone(this, phone)
        }
    }

    /**
     * Row index awaiting a CustomerCreateActivity result; -1 means none. It is set in toEdit and
     * reset after the result is applied.
     */
    var editPosition = -1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1009 -> {
                    // Only the customer's name is copied back into the row; other fields of the
                    // returned Customer are ignored.
                    val customer = data.getSerializableExtra("current_user")
                    customer as Customer

                    val name = customer.name
                    searchAdapter?.datas?.get(editPosition)?.apply {
                        this.name = name
                    }
                    searchAdapter?.notifyItemChanged(editPosition)
                    editPosition = -1
                }
            }
        }
        // The base class still receives every result, including codes handled above.
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Records the row, then launches the customer editor with that row's mobile as "phone". The
     * result comes back to onActivityResult under code 1009.
     */
    override fun toEdit(position: Int, mobile: String) {
        editPosition = position
        val sendDetail = searchAdapter?.datas?.get(editPosition)
        if (sendDetail != null) {
            startActivityForResult(Intent(this, CustomerCreateActivity::class.java).apply {
                putExtra("phone", sendDetail.mobile)
            }, 1009)
        }
    }
}
