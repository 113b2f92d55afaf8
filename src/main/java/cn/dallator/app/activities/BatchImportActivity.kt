/*
 * Hosts two tabbed fragments and returns the user's selection to the calling activity as a result.
 * Tapping a tab sets tagPage and calls showFragment, which restyles both tab headers and swaps the
 * visible fragment in containerLinea. The title's right button builds the result from the current
 * tab. Tab 0 sends chooseGroupName as a string list, and tab 1 sends the text returned by the copy
 * fragment. An empty selection shows a toast and keeps the screen open.
 */
package cn.dallator.app.activities

import android.app.Activity
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.fragment.SendChooseGroupsFragment
import cn.dallator.app.fragment.SendCopyPhoneFragment
import cn.dallator.app.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_batch_import_new.*

class BatchImportActivity : BaseActivity(){

    // Starts from the inputCount extra and then changes by whatever addChooseCount adds.
    var chooseCount = 0

    private var currentFragment: Fragment? = null


    private val fragmentGroup = SendChooseGroupsFragment()
    private val fragmentCopy =SendCopyPhoneFragment ()
    private var fragmentManager: FragmentManager = supportFragmentManager
    // Public and only read here; its contents become the phones string list when tab 0 imports.
    var chooseGroupName = arrayListOf<String>()
    private var inputCount =0

    // Read-only view of the value passed in the inputCount extra, which defaults to 0 when absent.
    val count: Int
        get() = inputCount

    fun addChooseCount(count: Int) {
        this.chooseCount += count
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_batch_import_new
    }

    override fun initView() {
        inputCount=intent.getIntExtra("inputCount",0)
        chooseCount=intent.getIntExtra("inputCount",0)
        showFragment(fragmentGroup)
    }

    override fun initListener() {
        lineGroup.setOnClickListener {
            // Tapping the tab that is already shown returns early, so no fragment transaction
            // runs.
            if (tagPage == 0) {
                return@setOnClickListener
            }
            tagPage = 0
            showFragment(fragmentGroup)
        }
        lineCopy.setOnClickListener {
            if (tagPage == 1) {
                return@setOnClickListener
            }
            tagPage = 1
            showFragment(fragmentCopy)
        }

        commonTitleView.setRight2Click("导入", {
            var isSuccess = true
            val intent = Intent()
            // type 0 pairs with phones as a string ArrayList, and type 1 with phones as a plain
            // String. The receiver must therefore check type before reading phones.
            intent.putExtra("type", tagPage)

            if (tagPage == 0) {
                if (chooseGroupName.isEmpty()) {
                    isSuccess = false
                    ToastUtils.showCustomToast("请选择要导入的分组")
                } else {
                    intent.putStringArrayListExtra("phones", chooseGroupName)
                }
            } else {
                val phoneStr = fragmentCopy.getPhoneString()
                if (phoneStr == null || phoneStr.length == 0) {
                    isSuccess = false
                    ToastUtils.showCustomToast("请输入手机号")
                } else {
                    intent.putExtra("phones", phoneStr)
                }
            }

            // After either validation failure, the activity stays open and no result is set.
            if (isSuccess) {
                this.setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }

    // 0 for the group tab and 1 for the copy tab; it also forms the fragment tags TAG0 and TAG1.
    private var tagPage = 0

    private fun showFragment(fg: Fragment) {
        // Both headers are reset to the unselected look before the one matching tagPage is
        // highlighted, so tagPage must already be set when this is called.
        lineGroup.setBackgroundResource(R.drawable.bg_dao_gradual)
        lineCopy.setBackgroundResource(R.drawable.bg_dao_gradual)

        ivGroup.setImageResource(R.mipmap.icon_group_nocheck)
        ivCopy.setImageResource(R.mipmap.icon_copy_nocheck)

        tvGroup.setTextColor(ContextCompat.getColor(this, R.color.FF999999))
        tvCopy.setTextColor(ContextCompat.getColor(this, R.color.FF999999))

        if (tagPage == 0) {
            lineGroup.setBackgroundResource(R.drawable.bg_dao_nogradual)
            ivGroup.setImageResource(R.mipmap.icon_group_check)
            tvGroup.setTextColor(ContextCompat.getColor(this, R.color.color_orange2))
        } else {
            lineCopy.setBackgroundResource(R.drawable.bg_dao_nogradual)
            ivCopy.setImageResource(R.mipmap.icon_copy_check)
            tvCopy.setTextColor(ContextCompat.getColor(this, R.color.color_orange2))
        }


        val ft = fragmentManager.beginTransaction()
        if (!fg.isAdded) {
            // 先判断是否被add过
            if (fragmentManager.findFragmentByTag("TAG$tagPage") == null) {
                if (this.currentFragment != null) {
                    ft.hide(this.currentFragment!!).add(R.id.containerLinea, fg, "TAG$tagPage").show(fg)
                } else {
                    ft.add(R.id.containerLinea, fg, "TAG$tagPage").show(fg)
                }
            } else {
                val restored = fragmentManager.findFragmentByTag("TAG$tagPage")!!
                // The other tab's restored fragment is also removed unless it is the current one,
                // leaving one instance per tag in the container.
                fragmentManager.findFragmentByTag("TAG${1 - tagPage}")?.let { if (it !== currentFragment) ft.remove(it) }
                if (this.currentFragment != null) {
                    ft.hide(this.currentFragment!!).remove(restored).add(R.id.containerLinea, fg, "TAG$tagPage").show(fg)
                } else {
                    ft.remove(restored).add(R.id.containerLinea, fg, "TAG$tagPage").show(fg)
                }
            }
        } else {
            // An already added fragment is only hidden or shown, so each tab keeps its own
            // fragment instance and views.
            if (this.currentFragment != null) {
                ft.hide(this.currentFragment!!).show(fg)
            } else {
                ft.show(fg)
            }
        }
        this.currentFragment = fg
        if (!isFinishing) {
            // commitAllowingStateLoss lets the switch run even after state has been saved.
            // executePendingTransactions applies it at once, so isAdded and the tag lookups are
            // current on the next call.
            ft.commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        }
    }
}
