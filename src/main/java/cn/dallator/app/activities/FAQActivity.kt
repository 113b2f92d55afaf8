/*
 * Shows three FAQ fragments in a ViewPager, with a RadioGroup as tabs. Checking a radio button
 * sets the pager's current item. When a swipe or an animated page change starts settling,
 * changeCheckFragment slides the underline view under the RadioGroup child at the pager's index.
 * Index order has to agree across getItem, the radio id mapping and the RadioGroup child order. A
 * separate button opens MineContainerActivity with a bundle that carries a screen key.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.AccountRechargeFragment
import cn.dallator.app.fragment.CustomerManageFAQFragment
import cn.dallator.app.fragment.NoticeRelatedFragment
import cn.dallator.app.utils.AnimUtils

import kotlinx.android.synthetic.main.activity_faq.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 常见问题
 */
class FAQActivity : BaseActivity() {

    /**
     * All three fragments are created with the activity, and getItem returns these same instances
     * each time.
     */
    private val nRFragment: NoticeRelatedFragment = NoticeRelatedFragment()

    private val cMCPFragment: CustomerManageFAQFragment = CustomerManageFAQFragment()

    private val aRecFragment: AccountRechargeFragment = AccountRechargeFragment()

    private var currFragmentPos = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_faq
    }

    override fun initView() {
        // With this behavior, only the visible page is moved to the resumed state.
        val fragmentPagerAdapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                // Any position other than 0 or 1 falls through to the third fragment.
                return when {
                    position == 0 -> nRFragment
                    position == 1 -> cMCPFragment
                    else -> aRecFragment
                }
            }

            override fun getCount(): Int {
                return 3
            }

        }
        vpCProblem.adapter = fragmentPagerAdapter
        rgCommonProblem.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rBtnNR -> vpCProblem.currentItem = 0
                R.id.rBtnCM -> vpCProblem.currentItem = 1
                R.id.rBtnARec -> vpCProblem.currentItem = 2
            }
        }
        vpCProblem.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // By the time scrolling is settling, currentItem already holds the target page, so
                // the underline moves toward where the pager is heading.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    changeCheckFragment(vpCProblem.currentItem)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
            }

        })
        // Places the underline under the first tab before any page change has happened.
        changeCheckFragment(0)
        vpCProblem.currentItem = 0
    }

    override fun initListener() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        tvMsgAsk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoMsgAsk()
            }

        })
    }

    /**
     * 消息提问
     */
    private fun gotoMsgAsk() {
        // Runs on the default dispatcher of GlobalScope, so the launch is not tied to this
        // activity's lifecycle.
        GlobalScope.launch {
            val gotoAct = Intent(this@FAQActivity, MineContainerActivity::class.java)
            val bundle = Bundle()
            // The string resource id is passed as a number under KEY_FRAGMENT_TAG, and that bundle
            // is nested under KEY_MINE_BUNDLE.
            bundle.putInt("KEY_FRAGMENT_TAG", R.string.message_ask)
            gotoAct.putExtra("KEY_MINE_BUNDLE", bundle)
            startActivity(gotoAct)
        }
    }

    private fun changeCheckFragment(pos: Int) {
        // Treats the RadioGroup's pos-th child as the tab for page pos. AnimUtils then animates
        // the line view toward that child, and currFragmentPos is updated only here.
        val checkedView: View = rgCommonProblem.getChildAt(pos)
        val lineView: View = findViewById<View>(R.id.vCPLine)
        AnimUtils.radionGroupLineAnim(checkedView, lineView)
        currFragmentPos = pos
    }
}
