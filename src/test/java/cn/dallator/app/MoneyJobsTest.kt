/*
 * Drives the money screens end to end under Robolectric: each test starts the local backend, signs
 * an account in, launches the app from SplashActivity or from the intent a tap started, then taps
 * views and checks both the visible texts and what the API reports. next() links screens: it waits
 * for the started intent, checks its activity class and launches it, so the tap that starts a
 * screen must come before next(). Tests share state only through the application shadow (started
 * intents, latest dialog, toast and popup) and the "order_id" shared preference the pay flows
 * write.
 */
package cn.dallator.app

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.OrderDoubtActivity
import cn.dallator.app.activities.PayDetailActivity
import cn.dallator.app.activities.PayFinishDetailActivity
import cn.dallator.app.activities.PayHistoryActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.VipPrivilegeActivity
import cn.dallator.app.utils.SharedPreferencesUtils
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.model.AuthIdCardInfoModel
import com.dalvovex.networkapi.api.model.SendSMSModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Money: recharge with WeChat and Alipay (both end unpaid: neither has its service here), the order
 * detail and order question, the recharge/bonus/deduction history with its date filter, the bills,
 * and the VIP deposit (opening ends unpaid; returning it is asked for once the deposit is held).
 */
@RunWith(RobolectricTestRunner::class)
class MoneyJobsTest {

    /**
     * A getter, so each use takes the shadow of the current application; nextStartedActivity pops
     * the intent it returns, so a started intent can be read once only.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val api get() = ApiManager.getInstance()

    /**
     * Runs before every test, so each one talks to a running backend with the app's permissions
     * already granted.
     */
    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone whose pay ways start inside the first screen
    fun rechargeTheTouchedPackageWithAlipayThenWeChatAndBothStayUnpaid() {
        // Signs this account in and opens the 我的 tab of the launched main screen.
        val mine = mineTab("13800001201")
        tap(mine.findViewById(R.id.tvRechargeNow))
        val pay = next(PayDetailActivity::class.java)
        assertTrue(AppHost.visibleTexts(pay).containsAll(listOf("50元", "300元", "微信支付", "支付宝支付", "实充余额：0.0元 + 赠送余额：5.0元")))
        AppHost.click(pay, "资费说明")
        assertTrue(dialogTexts().any { it.startsWith("短信每67字计一条") })
        ShadowDialog.getLatestDialog().dismiss()
        // Submitting before the agreement box is ticked is refused with a toast, read on the next
        // line.
        tap(pay.findViewById(R.id.btnDone))
        assertEquals("请勾选同意我们的充值协议", toast())
        AppHost.click(pay, "我已阅读并同意")

        // touch() sends a real down and up through the window rather than performClick(), so the
        // package and pay way are chosen through the views' own touch handling.
        touch(pay, "300元")
        touch(pay, "支付宝支付")
        tap(pay.findViewById(R.id.btnDone))
        // The Alipay SDK answers 4000/5000 offline; the app then stays on the recharge screen.
        AppHost.idleUntil(10.0) { SharedPreferencesUtils.getInstance().getValue("order_id", 5) != "" }
        // Once the order id is stored, two more seconds let the pay result come back; no started
        // activity means the app stayed on the recharge screen.
        AppHost.idleUntil(2.0)
        assertNull(app.nextStartedActivity)

        touch(pay, "100元")
        touch(pay, "微信支付")
        tap(pay.findViewById(R.id.btnDone))
        // The WeChat path stops at this toast, since no WeChat client is installed.
        assertEquals("请安装微信客户端", toast())

        // Today's orders are read from the history list, then each one is fetched in detail by its
        // id.
        val orders = api.requestPayHistoryTypeList(DAY0, DAY1, 1, 10, 0).blockingFirst().data!!.orderList
            .map { api.requestOrderPayDetail(it.id).blockingFirst().data!! }
        // Compared as a set because the list order is not relied on: the 300 package carries a 30
        // bonus and pay type 1 (Alipay, chosen first), the 100 package a 5 bonus and pay type 0.
        assertEquals(setOf(listOf<Any>("充值300元", 30f, 1, 1), listOf<Any>("充值100元", 5f, 0, 1)),
            orders.map { listOf(it.memo, it.giveMoney, it.payType, it.payStatus) }.toSet())
        // Neither order was paid, so the balance stays at zero.
        assertEquals(0f, api.requestUserInfo().blockingFirst().data!!.balance)
    }

    @Test
    fun orderDetailFromHistoryAndOrderQuestion() {
        AppHost.signIn("13800001202")
        // The order is created and prepaid directly through the API, so the history holds an entry
        // without passing through the pay screen.
        val orderNo = api.requestCreateOrder(2, 1).blockingFirst().data!!
        api.requestOrderPrepay(orderNo, 1).blockingFirst()
        val history = historyScreen()
        tapText(page(history), "支付宝支付")
        val detail = next(PayFinishDetailActivity::class.java)
        assertTrue(AppHost.visibleTexts(detail).containsAll(listOf("支付宝支付", "+100.0", "已预支付", orderNo, "充值100元", "5.0")))

        tap(detail.findViewById(R.id.submitOrder))
        val doubt = next(OrderDoubtActivity::class.java)
        tap(doubt.findViewById(R.id.tvSendDoubt))
        // The question's confirmation comes as a popup window, so the wait polls for it to show
        // for up to 3 s.
        AppHost.idleUntil(3.0) { app.latestPopupWindow?.isShowing == true }
        assertTrue(texts(app.latestPopupWindow.contentView).any { it.startsWith("疑问已发送") })
    }

    @Test
    fun historyTabsShowRechargeBonusAndDeductionAndFollowTheDateFilter() {
        AppHost.signIn("13800001203")
        sendOneSms()
        // One sent SMS gives a deduction and one prepaid order gives a recharge, so all three tabs
        // have a record today.
        api.requestOrderPrepay(api.requestCreateOrder(1, 0).blockingFirst().data!!, 0).blockingFirst()
        val history = historyScreen()
        assertTrue(texts(page(history)).containsAll(listOf("累计充值：0.00", "微信支付", "+50.00", "已预支付")))
        tap(history.findViewById(R.id.rBtnGiveAway))
        assertTrue(texts(page(history)).containsAll(listOf("累计赠送：5.00", "系统支付", "+5.00")))
        tap(history.findViewById(R.id.rBtnDeduction))
        // A single SMS shows as a 0.05 deduction.
        assertTrue(texts(page(history)).containsAll(listOf("累计扣款：0.05", "-0.05")))

        // Yesterday holds none of today's records: every tab empties, whichever is showing.
        tap(history.findViewById(R.id.rlDate))
        // The popup's content view is kept and reused after the second tap on rlDate, so this
        // relies on the date menu reopening with the same view.
        val dates = app.latestPopupWindow.contentView
        tapText(dates, "昨天")
        tapText(dates, "确定")
        AppHost.idleUntil(2.0)
        assertTrue(AppHost.visibleTexts(history).contains("昨天"))
        assertTrue(texts(page(history)).containsAll(listOf("累计扣款：0.00", "暂无数据")))
        tap(history.findViewById(R.id.rBtnTopUp))
        assertTrue(texts(page(history)).contains("暂无数据"))

        tap(history.findViewById(R.id.rlDate))
        tapText(dates, "近7天")
        tapText(dates, "确定")
        AppHost.idleUntil(2.0)
        // 近7天 includes today, so the top-up tab selected earlier shows the recharge row again.
        assertTrue(texts(page(history)).containsAll(listOf("微信支付", "+50.00")))
    }

    @Test
    fun billsListTheMonthsChargesAndOpenItsDetail() {
        val mine = mineTab("13800001204", sendFirst = true)
        tap(mine.findViewById(R.id.mivBillDetail))
        // Built here instead of through next() so the test keeps the controller and can destroy
        // the screen itself.
        val screen = Robolectric.buildActivity(MineContainerActivity::class.java, app.nextStartedActivity).setup()
        val bills = screen.get().also { AppHost.idleUntil(2.0) }
        // The month header is formatted from the clock at test time, in the same pattern the bill
        // list is expected to show.
        val month = java.text.SimpleDateFormat("yyyy年MM月").format(java.util.Date())
        assertTrue(AppHost.visibleTexts(bills).containsAll(listOf(month, "日账单 0.05元")))
        tapText(bills.window.decorView, month)
        assertTrue(AppHost.visibleTexts(bills).containsAll(listOf("短信费用：0.05元", "云呼费用：0.00元", "闪信费用：0.00元")))
        // Leaving during a pull-to-refresh: its 3 s fallback must not reach for the gone view.
        bills.findViewById<TwinklingRefreshLayout>(R.id.refreshBillDetails).startRefresh()
        // The screen is destroyed while refreshing, then the main looper moves 4 s, past the
        // refresh's 3 s fallback; the test passes if nothing throws.
        screen.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
    }

    @Test
    fun openingVipAsksForIdentityThenTheDepositEndsUnpaid() {
        val mine = mineTab("13800001205")
        tap(mine.findViewById(R.id.mivVipPrivilege))
        val vip = next(VipPrivilegeActivity::class.java)
        assertTrue(AppHost.visibleTexts(vip).containsAll(listOf("未开通会员", "立即开通")))
        // The agreement link opens a dialog, which is shut with its own close button.
        tapText(vip.window.decorView, "同意《开通协议》并开通")
        assertTrue(dialogTexts().contains("会员服务协议"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivCloseAgreement).performClick()

        AppHost.click(vip, "立即开通")
        assertTrue(AppHost.visibleTexts(vip).containsAll(listOf("开通条件", "押金说明", "同意协议并开通")))
        AppHost.click(vip, "同意协议并开通")
        // Without a submitted identity the deposit is refused with this dialog.
        assertTrue(dialogTexts().contains("抱歉，您还未提交实名认证，请先完成实名认证再来开通~"))
        ShadowDialog.getLatestDialog().dismiss()

        // Identity info is submitted through the API, so the next try gets past the check and
        // offers the pay ways.
        api.requestSubmitAuthenticationInfoModel(AuthIdCardInfoModel().apply {
            trueName = "张三"; idCard = "11010519900307001X"; idcardFrontImg = "front.jpg"; idcardBackImg = "back.jpg"
        }).blockingFirst()
        AppHost.click(vip, "同意协议并开通")
        assertTrue(dialogTexts().containsAll(listOf("选择支付方式", "微信支付", "支付宝支付")))
        // With no other choice the dialog pays by WeChat, which ends in the missing-client toast.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "立即支付")
        AppHost.idleUntil(2.0)
        assertEquals("请安装微信客户端", toast())

        AppHost.click(vip, "立即开通")
        AppHost.click(vip, "同意协议并开通")
        val payDialog = ShadowDialog.getLatestDialog().window!!.decorView
        tapText(payDialog, "支付宝支付")
        tapText(payDialog, "立即支付")
        // Choosing Alipay creates a deposit order whose id is stored in shared preferences; the
        // wait ends once that id is non-empty.
        AppHost.idleUntil(10.0) { SharedPreferencesUtils.getInstance().getValue("order_id", 5) != "" }
        val order = api.requestOrderPayDetail(SharedPreferencesUtils.getInstance().getValue("order_id", 5) as String).blockingFirst().data!!
        // The deposit order is marked as paid by Alipay (type 1) but is never completed, so the
        // screen still shows no membership.
        assertEquals(listOf<Any>("特权押金", 1, 1), listOf(order.memo, order.payType, order.payStatus))
        AppHost.idleUntil(2.0)
        assertNull(app.nextStartedActivity)
        assertTrue(AppHost.visibleTexts(vip).containsAll(listOf("未开通会员", "立即开通")))
    }

    @Test
    fun aVipHoldingTheDepositAsksForItBack() {
        // The backend's user records are read by reflection from its USERS field; setting vip to 1
        // and deposit to 500.0 on this phone's record makes the app see a member holding a
        // deposit.
        val phone = "13800001206"
        AppHost.signIn(phone)
        // The paid branch: the stand-in's account is given a held deposit, as a paid deposit order would.
        @Suppress("UNCHECKED_CAST")
        val users = Class.forName("com.dalvovex.standin.Store").getDeclaredField("USERS")
            .apply { isAccessible = true }.get(null) as List<MutableMap<String, Any?>>
        users.first { it["mobile"] == phone }.apply { put("vip", 1); put("deposit", 500.0) }
        // null skips signing in again, keeping the session opened above.
        val mine = mineTab(null)
        tap(mine.findViewById(R.id.mivVipPrivilege))
        val vip = next(VipPrivilegeActivity::class.java)
        assertTrue(AppHost.visibleTexts(vip).containsAll(listOf("已开通会员", "已开通", "申请退款")))
        tapText(vip.window.decorView, "申请退款")
        // Waits up to 3 s for the refund request's answer to reach the screen.
        AppHost.idleUntil(3.0) { AppHost.visibleTexts(vip).contains("退款审核中") }
        assertTrue(dialogTexts().contains("退还押金申请已提交，请等待审核"))
        assertTrue(AppHost.visibleTexts(vip).containsAll(listOf("未开通会员", "退款审核中")))
    }

    // ------------------------------------------------------------------ helpers

    private fun mineTab(phone: String?, sendFirst: Boolean = false): Activity {
        // A null phone keeps whatever account is already signed in.
        phone?.let { AppHost.signIn(it) }
        if (sendFirst) sendOneSms()
        val main = AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        AppHost.click(main, "我的")
        return main
    }

    /** Home ▸ 充值 (the recharge-record tile). */
    private fun historyScreen(): Activity {
        val main = AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        // The 充值 tile inside the home list opens the pay history.
        tapText(main.findViewById(R.id.rvHome), "充值")
        return next(PayHistoryActivity::class.java).also { AppHost.idleUntil(2.0) }
    }

    /** One SMS sent, so the account has a deduction (and a bill). */
    private fun sendOneSms() {
        // A single recipient, so the account gets exactly one deduction and one bill line.
        api.requestSendSMS(1, arrayListOf(SendSMSModel().apply { phone = "13900001234" }), null, "", "您的快递到了", 0).blockingFirst()
    }

    /** The history page showing now (the only one resumed). */
    private fun page(history: Activity): View =
        (history as FragmentActivity).supportFragmentManager.fragments.single { it.isResumed }.requireView()

    /**
     * Waits up to 5 s for a started intent, fails unless it targets cls, then launches it and
     * returns the new activity.
     */
    private fun next(cls: Class<out Activity>): Activity {
        var intent: Intent? = null
        // Started intents are popped in order, so any earlier unread one would be taken here
        // first.
        AppHost.idleUntil(5.0) { intent = app.nextStartedActivity; intent != null }
        assertEquals(cls.name, intent?.component?.className)
        return AppHost.launch(intent!!)
    }

    /** A finger's tap on the visible text [text]: scrolled into sight, then down and up on it through the window. */
    private fun touch(activity: Activity, text: String) {
        val view = AppHost.findText(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" in " + AppHost.visibleTexts(activity))
        // Scrolls the ancestors until the view is on screen, so the touch lands on it.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        AppHost.idleUntil(0.5)
        // Coordinates in the window match the decorView the events are sent to; both events hit
        // the view's centre.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        AppHost.idleUntil(1.5)
    }

    private fun tap(view: View) {
        // Every tap is followed by 1.5 s of idling, so answers from the backend arrive before the
        // next check.
        view.performClick()
        AppHost.idleUntil(1.5)
    }

    /** Taps the nearest clickable view holding [text] (a list row, a radio button, a dialog row). */
    private fun tapText(root: View, text: String) {
        // If no ancestor is clickable the loop stops at the topmost view, which is then clicked.
        var view = AppHost.findText(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        while (!view.isClickable && view.parent is View) view = view.parent as View
        tap(view)
    }

    private fun texts(root: View): List<String> = AppHost.texts(root)

    /**
     * Gives an empty list when no dialog is showing, so the contains checks fail plainly instead
     * of throwing.
     */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()

    /** The app's toasts carry their own view. */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { t -> t.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast() }

    private companion object {
        /**
         * The start and end of the day the companion is set up, used as the range of the order
         * history query in the recharge test.
         */
        val DAY0 = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()) + " 00:00:00"
        val DAY1 = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()) + " 23:59:59"
    }
}
