/*
 * Recharge screen fragment that supplies its layout to BaseFragment; requestData routes to an
 * empty setLayoutData, and saveMineQrCodeToLocal only shows a short success toast.
 */
package cn.dallator.app.fragment

import android.widget.Toast
import cn.dallator.app.R
import cn.dallator.app.base.BaseFragment

/**
 * 充值
 *
 */
class AccountRechargeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_account_recharge

    override fun initView() {
    }

    override fun requestData() {
        setLayoutData()
    }

    override fun initListener() {
    }

    private fun setLayoutData() {
    }

    private fun saveMineQrCodeToLocal() {
        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
