/*
 * Hosts three template-list fragments in a ViewPager and keeps a radio-button tab strip and its
 * animated underline in step with the visible page. The pager order (0 passed, 1 not passed, 2
 * pending) differs from the tab order. Radio checks are therefore mapped to pager indices, and
 * changeCheckFragment maps pager indices back to buttons. The title actions and the create row
 * only launch other activities.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.TemplateListMyFragment
import cn.dallator.app.fragment.TemplateListPendingReviewFragment
import cn.dallator.app.fragment.TemplateListUnPassFragment
import cn.dallator.app.utils.AnimUtils
import kotlinx.android.synthetic.main.activity_my_template.*

class TemplateMyActivity : BaseActivity() {
    private var templateListMyFragment = TemplateListMyFragment()
    private var templateListPendingReviewFragment = TemplateListPendingReviewFragment()
    private var templateListUnPassMyFragment = TemplateListUnPassFragment()
    private var currentFragmentPosition = -1
    private var fromPosition = -1
    override fun getLayoutId(): Int {
        return R.layout.activity_my_template
    }

    override fun initView() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
        // getItem hands back the fragment instances held in the fields above.
        val fragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Position 1 is the not-passed list and 2 the pending list; for example, checking
                // rBtnPending sets currentItem to 2.
                return if (position == 0) templateListMyFragment else if (position == 1) templateListUnPassMyFragment else templateListPendingReviewFragment
            }

            override fun getCount(): Int {
                return 3
            }

        }
        viewPager.adapter = fragmentPagerAdapter
    }

    override fun initListener() {
        commonTitleView.setRight2Click(View.OnClickListener { startActivity(Intent(this,TemplateReferenceActivity::class.java)) })
        commonTitleView.setRightIconClick(View.OnClickListener { startActivity(Intent(this, TemplateSearchActivity::class.java))})
        llCreateTemplate.setOnClickListener {
            startActivity(Intent(this, TemplateCreateActivity::class.java))
        }
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
           if (checkedId == R.id.rBtnHasPass) {
               viewPager.currentItem = 0
           } else if (checkedId == R.id.rBtnPending) {
               viewPager.currentItem = 2
           } else if (checkedId == cn.pelvira.app.R.id.rBtnUnPass) {
               viewPager.currentItem = 1
           }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The underline moves when the pager starts settling. At that point currentItem
                // already holds the target page, so the line goes to the page being landed on, not
                // the one being left.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    changeCheckFragment(viewPager.currentItem)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })

        // The initial state puts the underline under the first tab and the pager on page 0 before
        // the launch extra is applied.
        changeCheckFragment(0)
        viewPager.currentItem = 0
        val position = intent.getIntExtra("fromPosition", -1)
        // An extra of 1 opens on the not-passed tab. Checking the button goes through the radio
        // listener, which sets the pager to 1, and the underline is moved explicitly. Any other
        // value, including the -1 default, stays on page 0.
        if (position == 1) {
            if (!rBtnUnPass.isChecked) {
                rBtnUnPass.isChecked = true
                changeCheckFragment(1)
            }
        }
    }

    private fun changeCheckFragment(index: Int) {
        // The index is a pager index; it is mapped to its radio button, since the tab order differs.
        val tab: View = when (index) {
            0 -> radioGroup.findViewById(R.id.rBtnHasPass)
            1 -> rBtnUnPass
            else -> radioGroup.findViewById(R.id.rBtnPending)
        }
        // Slides the line view so it sits under the chosen tab.
        AnimUtils.radionGroupLineAnim(tab,line)
        currentFragmentPosition = index
    }

}
