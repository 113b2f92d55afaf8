/*
 * Hosts three record lists (pay history, give-away and deduction) in a ViewPager, which the radio
 * group switches, with an underline animated under the current tab. A date popup is created on the
 * first tap of the date area. It reports events through a typed callback: types 0 and 1 toggle a
 * mask and the arrow icon, types 2 and 3 store begin and end times on all three fragments, and
 * type 4 sets the shown date and refreshes all three. The fragments are kept in fields so that the
 * callback reaches the same instances the adapter shows.
 */
package cn.dallator.app.activities

import android.content.Intent
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.DeductionFragment
import cn.dallator.app.fragment.GiveAwayFragment
import cn.dallator.app.fragment.PayHistoryFragment
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.AnimUtils
import cn.dallator.app.widget.dialog.MenuDateSelectPopupWindows

import kotlinx.android.synthetic.main.activity_pay_history.*

class PayHistoryActivity : BaseActivity()  {
    // The popup is created on the first showMenuDate call and reused after that, so its callback
    // is attached only once.
    private var menuDateSelectPopupWindows: MenuDateSelectPopupWindows? = null
    // These are the same instances the adapter returns, which is why the date callback can write
    // filter times into the visible pages.
    private var payHistoryFragment = PayHistoryFragment()
    private var giveAwayFragment = GiveAwayFragment()
    private var deductionFragment = DeductionFragment()
    // Holds the last position passed to changeCheckFragment, and stays at -1 until the first call.
    private var currentFragmentPosition = -1
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_history
    }

    override fun initView() {
        // With this behavior, only the current page's fragment is moved to the resumed state.
        val fragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {

                // Position 0 is payHistory, 1 is giveAway, and every other position is deduction.
                return if (position == 0){payHistoryFragment} else if (position == 1){giveAwayFragment}else{
                    deductionFragment
                }
            }

            override fun getCount(): Int {
                return 3
            }
        }
        viewPager.adapter = fragmentPagerAdapter
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never destroys
        // a fragment's view.
        viewPager.offscreenPageLimit = 2
    }

    override fun initListener() {
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // The page order differs from the button order: the deduction button selects page
                // 2 and the give-away button selects page 1.
                when(checkedId){
                    R.id.rBtnTopUp ->{
                        viewPager.currentItem = 0
                    }
                    R.id.rBtnDeduction ->{
                         viewPager.currentItem = 2
                    }
                    R.id.rBtnGiveAway ->{
                        viewPager.currentItem = 1
                    }
                }
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // The underline moves once the pager starts settling. Both swipes and radio clicks
                // reach this point, and the position is read from currentItem rather than from a
                // callback argument.
                if (state == ViewPager.SCROLL_STATE_SETTLING){
                    changeCheckFragment(viewPager.currentItem)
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
        // Setting currentItem to 0 while the pager is already on page 0 causes no scroll, so the
        // underline is placed on the first tab explicitly.
        changeCheckFragment(0)
        viewPager.currentItem = 0

        rlDate.setOnClickListener {
            showMenuDate()
        }
        llCreateTemplate.setOnClickListener {
            val intent = Intent(this,PayDetailActivity::class.java)
            startActivity(intent)
        }
    }
    private fun showMenuDate() {
        if (menuDateSelectPopupWindows == null) {
            menuDateSelectPopupWindows = MenuDateSelectPopupWindows(this)
            menuDateSelectPopupWindows?.singleCallback =
                (object : SingleCallback<Int, Any> {
                    override fun onSingleCallback(type: Int?, `object`: Any?) {
                        // The type codes mean: 0 popup opened, 1 popup closed, 2 begin time, 3 end
                        // time, 4 confirmed date text. Other codes are ignored.
                        when(type){
                            0 ->{
                                bgMask.visibility = View.VISIBLE
                                ivStatus.setImageResource(R.mipmap.img_arrow_orange_down)
                            }
                            1 ->{
                                bgMask.visibility = View.GONE
                                ivStatus.setImageResource(R.mipmap.img_arrow_white_down)
                            }
                            2 ->{
                                // All three fragments receive the same begin time, so every list
                                // filters on the same range.
                                payHistoryFragment.beginIntoTime = `object` as String
                                giveAwayFragment.beginIntoTime = `object` as String
                                deductionFragment.beginIntoTime = `object` as String
                            }
                            3 ->{
                                payHistoryFragment.endIntoTime = `object` as String
                                giveAwayFragment.endIntoTime = `object` as String
                                deductionFragment.endIntoTime = `object` as String
                            }
                            4 ->{
                                // Every list is refreshed with whichever begin and end times were
                                // stored last.
                                tvDate.text = `object` as String
                                payHistoryFragment.onRefreshData()
                                giveAwayFragment.onRefreshData()
                                deductionFragment.onRefreshData()
                            }
                            else ->{}
                        }
                    }

                })
        }
        // The popup is anchored to the title view.
        menuDateSelectPopupWindows?.showPopupWindow(commonTitleView)
    }
    private fun changeCheckFragment(position: Int){
        // The underline target is the radio group child at the page's index, so the buttons' order
        // in the layout has to match the page order: top-up, give-away, deduction.
        AnimUtils.radionGroupLineAnim(radioGroup.getChildAt(position),line)
        this.currentFragmentPosition = position
    }
}
