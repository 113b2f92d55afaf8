/*
 * Inflates fragment_customer_manage_faq and does nothing more. initView and initListener are
 * empty, requestData calls an empty setLayoutData, and saveMineQrCodeToLocal only shows a short
 * toast.
 */
package cn.dallator.app.fragment

import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment

class CustomerManageFAQFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_manage_faq

    }

    override fun initView() {

    }

    private fun setLayoutData() {

    }

    override fun requestData() {
        setLayoutData()
    }

    override fun initListener() {

    }

    private fun saveMineQrCodeToLocal() {
        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
