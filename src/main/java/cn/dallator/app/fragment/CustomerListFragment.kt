/*
 * Lists customers in rvCm through CustomerListAdapter, with a search area and an add button.
 * requestData fills the list through setLayoutData and createTestData, then closes the refresh and
 * load-more states of refreshCm. The add button opens MineContainerActivity with two fragment tags
 * inside one nested bundle.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.adapter.CustomerListAdapter
import cn.dallator.app.base.BaseFragment

import com.dalvovex.networkapi.api.model.Customer

import kotlinx.android.synthetic.main.fragment_customer_management.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomerListFragment : BaseFragment() {

    /**
     * A val handed to the adapter in initView, so any filling has to change this same list in
     * place.
     */
    private val customerList = ArrayList<Customer>()

    /**
     * Lateinit, so initView must run before anything touches it.
     */
    private lateinit var customerListAdapter: CustomerListAdapter


    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_management
    }

    override fun initView() {
        rvCm.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        customerListAdapter = CustomerListAdapter(customerList)
        rvCm.adapter = customerListAdapter
    }

    private fun setLayoutData() {
        createTestData()
    }

    private fun createTestData() {

    }

    override fun requestData() {
        setLayoutData()
        // Both refresh states are closed after every load, so neither indicator stays running.
        refreshCm.finishRefreshing()
        refreshCm.finishLoadmore()
    }

    override fun initListener() {
        flCMSearch.setOnClickListener {
            gotoSearchCm()
        }
        // Passes customer_management as the fragment tag for the opened screen.
        rlCMAdd.setOnClickListener {
            launchToActivity(R.string.customer_management)
        }
    }

    /**
     * The search area only shows a short toast.
     */
    private fun gotoSearchCm() {
        Toast.makeText(activity, "搜索黑名单", Toast.LENGTH_SHORT).show()
    }

    /**
     * The tag passed in goes under "KEY_FRAGMENT_TAG", while "KEY_PARAM_TAG" always carries
     * add_customer, so the opened screen receives both values inside the "KEY_MINE_BUNDLE" bundle.
     */
    private fun launchToActivity(tagId: Int) {
        GlobalScope.launch {
            val intent = Intent(context, MineContainerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("KEY_FRAGMENT_TAG", tagId)
            bundle.putInt("KEY_PARAM_TAG", R.string.add_customer)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

}
