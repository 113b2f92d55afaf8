/*
 * Runs the home screen: a three-column grid of shortcut tiles that each open another screen, four
 * status widgets with daily counts, a banner, and a voice search popup. initView builds the grid
 * from the fixed list filled in setHomeAdapter and routes each click by the tile's type. Every
 * onResume asks the presenter for fresh data, and the presenter answers through the IHomeView
 * callbacks. Those callbacks write either into the status widgets or into homeModels by position,
 * so the add order in setHomeAdapter is state shared with them. onPause stops speech recording and
 * closes the popup that the record button opens.
 */
package cn.dallator.app.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.dallator.app.R
import cn.dallator.app.activities.CustomerManagementActivity
import cn.dallator.app.activities.FAQActivityNew
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.MoreActivity
import cn.dallator.app.activities.PayHistoryActivity
import cn.dallator.app.activities.PrestoreSMSActivity
import cn.dallator.app.activities.ReplyMessageActivity
import cn.dallator.app.activities.ScanPhoneActivity
import cn.dallator.app.activities.SendDetailActivity
import cn.dallator.app.activities.SendDetailSearchActivity
import cn.dallator.app.activities.SendHistoryActivity
import cn.dallator.app.activities.SendSMSNewActivity
import cn.dallator.app.activities.TemplateMyActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.adapter.HomeItemAdapter
import cn.dallator.app.base.MvpBaseFragment
import cn.dallator.app.interfaces.OnRvItemClickListener
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.mvp.presenter.HomePresenterImpl
import cn.dallator.app.mvp.presenter.IHomePresenter
import cn.dallator.app.mvp.view.IHomeView
import cn.dallator.app.utils.StringUtils
import cn.dallator.app.widget.DividerGridItemDecoration
import cn.dallator.app.widget.dialog.HomeRecPopupWindows

import com.baidu.aip.asrwakeup3.core.BaiduASRUtilsNew
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.CountModel
import com.dalvovex.networkapi.api.model.HomeFlagTotalModel
import com.dalvovex.networkapi.api.model.HomeModel

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeFragment : MvpBaseFragment<IHomePresenter>(), IHomeView {

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Stays null until initView runs, and every use goes through ?., so a callback arriving before
     * then updates nothing on screen.
     */
    private var homeItemAdapter: HomeItemAdapter? = null

    private var homeRecPopupWindows: HomeRecPopupWindows? = null

    /**
     * The adapter is bound to homeModels while the list is still empty, and setHomeAdapter fills
     * the list afterwards, so it must run after the adapter exists for its notifyDataSetChanged to
     * reach the grid.
     */
    override fun initView() {
        rvHome.layoutManager = GridLayoutManager(activity, 3)
        rvHome.addItemDecoration(DividerGridItemDecoration(activity))
        homeItemAdapter = HomeItemAdapter(homeModels)
        rvHome.adapter = homeItemAdapter
        setHomeAdapter()
        homeItemAdapter?.setMRVItemClickListener(object :
            OnRvItemClickListener<HomeModel> {
            override fun onItemClick(view: View, position: Int, data: HomeModel) {
                // Branches on the tile's type value, not its grid position, so reordering
                // homeModels does not change where a tile leads; a type with no branch here is
                // ignored.
                when (data.type) {
                    0 -> startActivity(Intent(activity, TemplateMyActivity::class.java))//短信模板
                    1 -> startActivity(Intent(activity, PrestoreSMSActivity::class.java))//预存数据
                    2 -> startActivity(Intent(activity, ReplyMessageActivity::class.java))//短信回复
                    // Unlike the plain launch from tvSendDetails, this passes a title and sets
                    // is_edit to true.
                    4 -> {
                        val intent = Intent(activity, SendDetailActivity::class.java)
                        intent.putExtra("title", getString(R.string.tag_processing))
                        intent.putExtra("is_edit", true)
                        startActivity(intent)
                    }//标号处理
                    // Builds the same intent that launchToActivity(R.string.message) would, but
                    // starts the activity from inside a coroutine.
                    5 -> {
                        GlobalScope.launch {
                            val inten = Intent(context, MineContainerActivity::class.java)
                            val bundle = Bundle()
                            bundle.putInt("KEY_FRAGMENT_TAG", R.string.message)
                            inten.putExtra("KEY_MINE_BUNDLE", bundle)
                            startActivity(inten)
                        }
                    }
                    6 -> {
                        val inte = Intent(activity, FAQActivityNew::class.java)
                        startActivity(inte)
                    } //常见问题
                    7 -> launchToActivity(R.string.blacklist)//黑名单
                    8 -> startActivity(Intent(activity, CustomerManagementActivity::class.java))//常用客户
                    9 -> startActivity(Intent(activity, SendHistoryActivity::class.java))//发送历史
                    10 -> startActivity(Intent(activity, MoreActivity::class.java))//更多
                    11 -> startActivity(Intent(activity, PayHistoryActivity::class.java))//充值记录
                }
            }
        })
    }

    /**
     * Passes the resource id itself, such as R.string.blacklist, rather than its text, as
     * KEY_FRAGMENT_TAG inside the bundle stored under KEY_MINE_BUNDLE.
     */
    fun launchToActivity(fragTag: Int) {
        val bundle = Bundle()
        bundle.putInt("KEY_FRAGMENT_TAG", fragTag)
        startActivity(Intent(context, MineContainerActivity::class.java).putExtra("KEY_MINE_BUNDLE", bundle))
    }

    /**
     * Index 2 must stay the SMS reply tile and index 5 the message tile, because onHomeSmsReplyNum
     * and onHomeUnReadMsgNum address those slots directly.
     */
    private val homeModels: ArrayList<HomeModel> = ArrayList()
    /**
     * Each tile takes an icon, a title and two ints, and its last int is the value the click
     * handler switches on. The add calls below, not the declarations, set each tile's grid
     * position.
     */
    private fun setHomeAdapter() {
        val sms_template =
            HomeModel(R.mipmap.img_sms_template, getString(R.string.sms_template2), 0, 0)
        val pre_stored_sending = HomeModel(
            R.mipmap.img_pre_stored_sending,
            getString(R.string.pre_stored_sending2),
            0,
            1
        )
        val sms_reply = HomeModel(R.mipmap.img_sms_reply, getString(R.string.sms_reply2), 0, 2)
        // top_up1 and top_up2 share an icon and a title and differ only in their last value, 11
        // versus 3.
        val top_up1 = HomeModel(R.mipmap.img_top_up, getString(R.string.top_up), 0, 11)
        val top_up2 = HomeModel(R.mipmap.img_top_up, getString(R.string.top_up), 0, 3)
        val tag_processing =
            HomeModel(R.mipmap.img_tag_processing, getString(R.string.tag_processing2), 0, 4)
        val tag_msg = HomeModel(R.mipmap.img_tag_msg, getString(R.string.message), 0, 5)
        val frequently_asked_questions = HomeModel(
            R.mipmap.img_frequently_asked_questions,
            getString(R.string.frequently_asked_questions),
            0,
            6
        )
        val blacklist = HomeModel(R.mipmap.img_blacklist, getString(R.string.blacklist), 0, 7)
        val common_customers =
            HomeModel(R.mipmap.img_common_customers, getString(R.string.common_customers2), 0, 8)
        val send_history =
            HomeModel(R.mipmap.img_send_history, getString(R.string.send_history2), 0, 9)
        val more = HomeModel(R.mipmap.img_more, getString(R.string.more), 0, 10)
        // With this order, index 0 is sms_template, index 2 is sms_reply and index 5 is tag_msg.
        homeModels.add(sms_template)
        homeModels.add(pre_stored_sending)
        homeModels.add(sms_reply)
        homeModels.add(top_up1)
        homeModels.add(top_up2)
        homeModels.add(tag_msg)
        homeModels.add(send_history)
        homeModels.add(common_customers)
        homeModels.add(blacklist)
        homeModels.add(tag_processing)
        homeModels.add(frequently_asked_questions)
        homeModels.add(more)
        // The adapter is already bound at this point, so it has to be told that the list contents
        // have changed.
        homeItemAdapter?.notifyDataSetChanged()
    }

    override fun createPresenter(): IHomePresenter {
        return HomePresenterImpl(this)
    }

    /**
     * Each widget gets a title, today's count as text, and today minus yesterday as a number. For
     * example, 120 sent today against 100 yesterday gives 20, and 80 against 100 gives -20.
     */
    override fun onHomeFlagTotal(homeFlagTotalModel: HomeFlagTotalModel) {
        htSend.setStatusTitle("发送")
        htSend.setTodayCount(homeFlagTotalModel.todaySendNum.toString())
        htSend.setYesterdayCount(homeFlagTotalModel.todaySendNum - homeFlagTotalModel.yesterdaySendNum)

        htFail.setStatusTitle("失败")
        htFail.setTodayCount(homeFlagTotalModel.todayFailedNum.toString())
        htFail.setYesterdayCount(homeFlagTotalModel.todayFailedNum - homeFlagTotalModel.yesterdayFailedNum)

        htMark.setStatusTitle("标记")
        htMark.setTodayCount(homeFlagTotalModel.todayMarkNum.toString())
        htMark.setYesterdayCount(homeFlagTotalModel.todayMarkNum - homeFlagTotalModel.yesterdayMarkNum)

        htCallBack.setStatusTitle("回复")
        htCallBack.setTodayCount(homeFlagTotalModel.todayReplyNum.toString())
        htCallBack.setYesterdayCount(homeFlagTotalModel.todayReplyNum - homeFlagTotalModel.yesterdayReplyNum)
    }

    /**
     * Writes the count into index 2, the sms_reply tile, and redraws only that item; this index
     * has to move with any change to the add order.
     */
    override fun onHomeSmsReplyNum(count: Int) {
        homeModels[2].count = count
        homeItemAdapter?.notifyItemChanged(2)
    }

    /**
     * Index 5 is tag_msg, the sixth tile added, and only that item is redrawn.
     */
    override fun onHomeUnReadMsgNum(count: Int) {
        homeModels[5].count = count
        homeItemAdapter?.notifyItemChanged(5)
    }

    /**
     * The host is cast to MainActivity, so a fragment hosted elsewhere would throw
     * ClassCastException here. The exist flag is passed straight through as the red circle's
     * visibility.
     */
    override fun onHomeExistMyMsgs(countModel: CountModel) {
        if (countModel.exist) {
            (activity as MainActivity).showRedCircle(true)
        } else {
            (activity as MainActivity).showRedCircle(false)
        }
    }

    private var url :String?= null
    /**
     * Each report response replaces the stored link.
     */
    override fun onHomeGetCountReport(commonModel: CommonModel) {
        url = commonModel.linkContent
    }

    /**
     * The click callback is registered again on every banner response and captures that response's
     * list. The position it receives therefore indexes the latest list and must be an Int, or the
     * cast fails.
     */
    override fun onHomeBanner(commonModels: ArrayList<CommonModel>) {
        homeItemAdapter?.setBannerData(commonModels)
        homeItemAdapter?.setSingleCallback(object : SingleCallback<Int, Any> {
            override fun onSingleCallback(type: Int?, position: Any?) {
                when (type) {
                    2 -> {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("url", commonModels[position as Int].redirectUrl)
                        startActivity(intent)
                    }
                }
            }

        })
    }

    /**
     * Requesting on every resume refreshes the counts after the user returns from any screen
     * opened here.
     */
    override fun onResume() {
        super.onResume()
        requestDataL()
    }

    /**
     * Fires all seven requests without waiting on any of them, so the answers can arrive in any
     * order; a null presenter sends none.
     */
    private fun requestDataL() {
        mPresenter?.requestHomeFlagTotal()
        mPresenter?.requestHomeSmsReplyNum()
        mPresenter?.requestUnReadMsg()
        mPresenter?.requestHomeExistMyMsgs()
        mPresenter?.requestHomeBanner()
        mPresenter?.requestGetCountReport()
        mPresenter?.requestLoadMobiles()
    }

    override fun initListener() {
        // The flags tell ScanPhoneActivity that it was opened from home and should take only one
        // number.
        iBtnScan.setOnClickListener {
            val intent = Intent(activity, ScanPhoneActivity::class.java)
            intent.putExtra("only_one", true)
            intent.putExtra("isFromHome", true)
            startActivity(intent)
        }
        tvSearch.setOnClickListener {
            val intent = Intent(activity, SendDetailSearchActivity::class.java)
            startActivity(intent)
        }
        tvSendNotification.setOnClickListener {
            startActivity(Intent(activity, SendSMSNewActivity::class.java))
        }
        tvSendDetails.setOnClickListener {
            startActivity(Intent(activity, SendDetailActivity::class.java))
        }
        // iBtnRec is called through ?., so a layout without this button simply gets no listener.
        iBtnRec?.setOnClickListener {
            showHomeRecPopupWindows()
        }
    }

    /**
     * Recording is stopped here so that speech capture does not continue while the fragment is not
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        BaiduASRUtilsNew.stopRecording()
        homeRecPopupWindows?.dismissPopupWindows()
    }

    /**
     * The popup and its callback are created only once and reused afterwards. If there is no
     * activity, the popup stays null, nothing is shown, and the next tap tries to create it again.
     */
    private fun showHomeRecPopupWindows() {
        if (homeRecPopupWindows == null) {
            homeRecPopupWindows = activity?.let { HomeRecPopupWindows(it) }
            homeRecPopupWindows?.isFromSend = true
            homeRecPopupWindows?.setSingleCallback(object : SingleCallback<Int, Any> {
                override fun onSingleCallback(type: Int?, text: Any?) {
                    when (type) {
                        // Type 2 carries the recognized text. Only text ending in the full-width
                        // period "。" is handled: that character is stripped, so "13800000000。"
                        // becomes "13800000000". A valid number opens the search screen, and
                        // anything else restarts recording. Text without that ending is ignored.
                        2 -> {
                            val string = text as String
                            if (!TextUtils.isEmpty(string)) {
                                if (string.endsWith("。")) {
                                    val substring = string.substring(0, string.length - 1)
                                    if (StringUtils.isPhoneNumberValid(substring)) {
                                        val intent =
                                            Intent(activity, SendDetailSearchActivity::class.java)
                                        intent.putExtra("phone", substring)
                                        startActivity(intent)
                                    } else {
                                        //重新录音
                                        BaiduASRUtilsNew.stopRecording()
                                        BaiduASRUtilsNew.startRecording()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
        // The title is set again on every show, and the popup is anchored to the activity's decor
        // view.
        homeRecPopupWindows?.setTitle("请说出要查询的手机号码")
        activity?.window?.decorView?.let { homeRecPopupWindows?.showPopupWindow(it) }
    }
}
