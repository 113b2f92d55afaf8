/*
 * Menu screen whose two rows open the logistics query and courier authentication activities; it
 * keeps no state and sets up nothing beyond those click listeners.
 */
package cn.dallator.app.activities

import android.content.Intent

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity

import kotlinx.android.synthetic.main.activity_more.*

/**
 * 更多界面
 */
class MoreActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_more
    }

    override fun initView() {
    }
    override fun initListener() {
        rlLogisticsInquiry.setOnClickListener { v -> startActivity(Intent(this, LogisticsQueryActivity::class.java)) }
        rlNetCall.setOnClickListener { v -> startActivity(Intent(this, CourierAuthActivity::class.java)) }
    }


}
