/*
 * Looks up customers by a typed keyword, lists the matches in a vertical list and opens the
 * customer create screen for a tapped row. initView builds the CustomerListAdapter over the
 * inherited searchResultList; initListener can attach the row click handler only after that,
 * because the safe call otherwise attaches nothing. requestDataByWord fetches one page using the
 * inherited pageNo, pageSize and word, adds it to searchResultList and switches the status view
 * between content, empty, error and no-network. When the create screen returns RESULT_OK for
 * request 100, paging is reset and the same word is searched again.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.adapter.BaseAdapter
import cn.dallator.app.adapter.CustomerListAdapter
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
import com.dalvovex.networkapi.api.model.Customer
import com.dalvovex.networkapi.api.model.CustomerModel

import io.reactivex.disposables.Disposable

class CustomerSearchActivity : BaseSearchActivity<Customer>() {

    override fun initView() {
        super.initView()
        findViewById<EditText>(R.id.etSearch).inputType = InputType.TYPE_CLASS_TEXT


        findViewById<RecyclerView>(R.id.rvSearchResult).addItemDecoration(
                DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                )
        )

        // With overscroll, refresh and load-more all turned off, the layout starts no request on
        // its own; every fetch comes from code.
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableOverScroll(false)
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<CustomRefreshLayout>(R.id.refresh).setEnableLoadmore(false)

        // The adapter holds searchResultList, so any later clear or addAll on that list shows up
        // after notifyDataSetChanged.
        searchAdapter = CustomerListAdapter(searchResultList)

        findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSearchResult).adapter = searchAdapter

    }

    override fun initListener() {
        super.initListener()

        searchAdapter?.setMRVItemClickListener(object : OnRvItemClickListener<Customer> {
            override fun onItemClick(view: View, position: Int, data: Customer) {
                val intent = Intent(this@CustomerSearchActivity, CustomerCreateActivity::class.java)
                // Only the mobile number is passed on, and request code 100 is what
                // onActivityResult checks before searching again.
                intent.putExtra("phone",data.mobile)
                startActivityForResult(intent,100)
            }
        })
    }

    override fun requestDataByWord(word: String) {
        ApiManager.getInstance().requestCustomerManagementList(pageNo, pageSize,word)
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CustomerModel>>() {
                override fun onFailure(t: ApiException?) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<CustomerModel>) {
                    showNormalView()
                    showResult()
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                    // With isRefresh set, earlier rows are dropped and this page replaces them;
                    // otherwise the page is appended after them.
                    if (isRefresh) {
                        searchResultList.clear()
                    }

                    // A null data body leaves the list, hasMore and the adapter untouched.
                    t.data?.let {
                        searchResultList.addAll(it.data)
                        // A short page ends paging: with pageSize 20 and 13 rows back, hasMore
                        // becomes false, while a full page of 20 leaves it as it was.
                        if (it.data.size < pageSize) {
                            hasMore = false
                        }
                        searchAdapter?.notifyDataSetChanged()
                    }
                    // This check runs after showContent, so an empty list replaces the content
                    // state with the empty state.
                    if (searchResultList.isNullOrEmpty()) {
                        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                    }
                }

                override fun onNetWorkError() {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showNoNetwork()
                    ToastUtils.showToastShot("请检查网络")
                }
            })

    }


    /**
     * Hides the loading view and closes any refresh or load-more indicator on the refresh layout.
     */
    fun showNormalView() {
        dismissLoadingView()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishRefreshing()
        findViewById<CustomRefreshLayout>(R.id.refresh).finishLoadmore()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code, or without RESULT_OK, are ignored.
        if(resultCode == Activity.RESULT_OK &&requestCode == 100){
            isRefresh = true
            pageNo = 1
            hasMore = true
            // The list is cleared and the adapter notified before the request, so old rows do not
            // stay on screen while the first page reloads.
            searchResultList?.clear()
            searchAdapter?.notifyDataSetChanged()
            requestDataByWord(word)
        }
    }



}
