/*
 * Shows one customer, passed in through the fragment arguments under "KEY_MESSAGE_DETAIL", and
 * closes the host activity when none arrives. The edit button opens MineContainerActivity with the
 * add_customer tag and the same customer object.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Bundle

import cn.dallator.app.R
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.base.BaseFragment

import com.dalvovex.networkapi.api.model.CustomerModel

import kotlinx.android.synthetic.main.fragment_customer_info.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomerInfoFragment : BaseFragment() {

    /**
     * Set once in initView; null means the arguments were missing or held a value of another type.
     */
    private var customer: CustomerModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_info
    }

    override fun initView() {
        val bundle = arguments
        bundle?.let {
            // The cast is nullable, so a value that is absent or not a CustomerModel leaves
            // customer null here.
            customer = it.getSerializable("KEY_MESSAGE_DETAIL") as? CustomerModel
        }
        // Without a customer the screen has nothing to show, so the host activity is closed; if no
        // activity is attached, the safe call skips it.
        if (customer == null) {
            activity?.finish()
        }
    }

    private fun setLayoutData() {
    }

    override fun requestData() {
        setLayoutData()
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            activity?.finish()
        }
        tvCEditInfo.setOnClickListener {
            launchToActivity(R.string.add_customer)
        }
    }

    /**
     * The tag and the current customer go into an inner Bundle, nested in the intent under
     * "KEY_MINE_BUNDLE", rather than being set as direct intent extras.
     */
    private fun launchToActivity(tagId: Int) {
        GlobalScope.launch {
            val intent = Intent(context, MineContainerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("KEY_FRAGMENT_TAG", tagId)
            bundle.putSerializable("KEY_MESSAGE_DETAIL", customer)
            intent.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(intent)
        }
    }

}
