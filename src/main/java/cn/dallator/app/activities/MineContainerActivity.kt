/*
 * Shows one of many "mine" screens, chosen by a string resource id passed in the intent. initView
 * reads the "KEY_MINE_BUNDLE" bundle and maps its "KEY_FRAGMENT_TAG" int to a new fragment. It
 * then gives that same bundle to the fragment as arguments and adds the fragment to
 * flMineContainer. A missing bundle or an unmatched tag finishes the activity, so callers must
 * supply both.
 */
package cn.dallator.app.activities

import cn.dallator.app.R
import cn.dallator.app.base.BaseActivity
import cn.dallator.app.base.BaseFragment
import cn.dallator.app.fragment.AddBlackListFragment
import cn.dallator.app.fragment.BlackListFragment
import cn.dallator.app.fragment.BlackListSearchFragment
import cn.dallator.app.fragment.CustomerListFragment
import cn.dallator.app.fragment.CustomerManageFragment
import cn.dallator.app.fragment.FAQMsgAskFragment
import cn.dallator.app.fragment.MineAboutUsFragment
import cn.dallator.app.fragment.MineAuthFragment
import cn.dallator.app.fragment.MineBillDetailFragment
import cn.dallator.app.fragment.MineFeedBackFragment
import cn.dallator.app.fragment.MineFeedBackListFragment
import cn.dallator.app.fragment.MineMsgCenterFragment
import cn.dallator.app.fragment.MineMsgDetailFragment
import cn.dallator.app.fragment.MineQRCodeFragment
import cn.dallator.app.fragment.MineSysSetFragment
import cn.dallator.app.fragment.ResetPwdFragment
import cn.dallator.app.fragment.SmsVipPrivilegeFragment

class MineContainerActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_container
    }

    override fun initView() {
        val intent = intent.getBundleExtra("KEY_MINE_BUNDLE")
        intent?.let {
            // String resource ids serve only as keys here. A tag equal to R.string.blacklist
            // creates BlackListFragment, while 0, which getInt returns when the key is absent,
            // matches no case and yields null.
            var fragment: BaseFragment? = when(it.getInt("KEY_FRAGMENT_TAG")) {
                R.string.bill_detail -> {
                    MineBillDetailFragment()
                }
                R.string.my_qr_code -> {
                    MineQRCodeFragment()
                }
                R.string.sms_vip_privilege -> {
                    SmsVipPrivilegeFragment()
                }
                R.string.goto_authentication -> {
                    MineAuthFragment()
                }
                R.string.about_us -> {
                    MineAboutUsFragment()
                }
                R.string.feedback -> {
                    MineFeedBackFragment()
                }
                R.string.my_feedback -> {
                    MineFeedBackListFragment()
                }
                R.string.message -> {
                    MineMsgCenterFragment()
                }
                R.string.msg_detail -> {
                    MineMsgDetailFragment()
                }
                R.string.system_set -> {
                    MineSysSetFragment()
                }
                R.string.blacklist -> {
                    BlackListFragment()
                }
                R.string.add_black_list -> {
                    AddBlackListFragment()
                }
                R.string.search_bl_phone_desc -> {
                    BlackListSearchFragment()
                }
                R.string.customer_info -> {
                    CustomerListFragment()
                }
                R.string.customer_management -> {
                    CustomerManageFragment()
                }
                R.string.message_ask -> {
                    FAQMsgAskFragment()
                }
                R.string.reset_pwd -> {
                    ResetPwdFragment()
                }
                else -> {
                    null
                }
            }
            fragment?.let { fg ->
                fg.arguments = it
                supportFragmentManager.beginTransaction().add(R.id.flMineContainer, fg).commit()
            }?: finish()
        }?: finish()
    }

    /**
     * Empty: this container sets up no listeners and makes no requests of its own.
     */
    override fun initListener() {
    }

    override fun requestData() {
    }

}
