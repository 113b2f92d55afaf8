package cn.dallator.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import androidx.viewpager.widget.ViewPager
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.WebViewActivity
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Home and records: the dashboard, one number's messages, send history, send details and
 * unmarked messages, each reached from the app's start after an account has sent the pickup
 * template to three numbers (the third on its blacklist).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class HomeRecordsJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()

    @After
    fun close() = stack.reversed().forEach { it.pause().stop().destroy() }

    @Test
    fun dashboardCountsTodaysSendingAndCachesTheAccountsNumbers() {
        sentToThree("13800000701")
        val home = screen()
        assertEquals("3", after(home, "发送"))
        assertEquals("1", after(home, "失败"))
        assertEquals("0", after(home, "标记"))
        assertEquals(home.toString(), "2", after(home, "消息")) // the two welcome notices, unread
        assertEquals(0, YLBApplication.getInstance()!!.getMobile(BLOCKED)!!.kind)
        // Back from marking a message, the dashboard has reloaded; a banner opens its page.
        tap("发送详情"); follow()
        tap("未标记"); back()
        assertEquals("1", after(screen(), "标记"))
        val tiles = top().findViewById<ViewGroup>(R.id.rvHome)
        val banner = (0 until tiles.childCount).map { tiles.getChildAt(it).findViewById<Banner>(R.id.ivBanner) }.single { it.isShown }
        val pager = banner.getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.startsWith(AppHost.startBackend()))
    }

    @Test
    fun lookingUpOneNumberFindsItsMessageAndAnUnknownNumberNothing() {
        sentToThree("13800000702")
        tap("搜索手机号/取件码"); follow()
        search(BLOCKED)
        val found = screen()
        assertTrue(found.toString(), found.contains("133 0000 0713"))
        assertFalse(found.contains("138 0000 0711"))
        tap("短信") // why it was not sent
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("该号码在您的黑名单中，未发送，不计费。"))
        search("13700000799")
        assertTrue(screen().contains("暂无数据"))
        // After an empty search a sent number shows its message again; its number is copied or called from the row.
        search(A)
        assertTrue(screen().toString(), screen().containsAll(listOf("138 0000 0711", "您好，您的包裹已到驿站，取件码1，请尽快领取。")) && !screen().contains("暂无数据"))
        tap("138 0000 0711"); tap("复制号码")
        assertEquals(A, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        search(B)
        tap("139 0000 0712"); tap("拨打电话")
        assertEquals("tel:$B", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun historyListsTheTaskFiltersItAndKeepsItsMark() {
        sentToThree("13800000703")
        tap("发送记录"); follow()
        assertTrue(screen().containsAll(listOf("查询数量：1", "已完成", "3个号码", "未标记")))
        tap("全部状态"); tap("待审核")
        assertTrue(screen().contains("暂无数据"))
        tap("待审核"); tap("全部")
        tap("今天"); tap("昨天"); tap("确定")
        assertTrue(screen().contains("暂无数据"))
        tap("昨天"); tap("今天"); tap("确定")
        tap("未标记")
        back(); tap("发送记录"); follow()
        assertTrue(screen().contains("已标记"))
        // The task's mark covers its three messages.
        tap("3个号码"); follow()
        assertEquals(listOf("已标记", "已标记", "已标记"), screen().filter { it.endsWith("标记") })
        back()
        top().findViewById<View>(R.id.iBtnRightImage).performClick(); follow()
        search(A)
        assertTrue(screen().contains("3个号码"))
    }

    @Test
    fun detailsListTheThreeNumbersFilterThemAndKeepAMark() {
        sentToThree("13800000704")
        tap("发送详情"); follow()
        val all = screen()
        assertTrue(all.toString(), all.containsAll(listOf("共3条", "138 0000 0711", "139 0000 0712", "133 0000 0713")))
        tap("全部状态"); tap("拦截")
        assertEquals(listOf("133 0000 0713"), screen().filter { it.startsWith("13") })
        tap("未标记")
        back(); tap("发送详情"); follow()
        assertEquals(listOf("已标记", "未标记", "未标记"), screen().filter { it.endsWith("标记") })
        tap("138 0000 0711"); tap("复制号码")
        assertEquals(A, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertTrue(texts(ShadowToast.getLatestToast().view!!).contains("复制成功"))
        tap("139 0000 0712"); tap("拨打电话")
        assertEquals("tel:$B", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun tagProcessingListsUnmarkedMessagesAndMarksThemAll() {
        sentToThree("13800000705")
        tap("标号处理"); follow()
        assertTrue(screen().containsAll(listOf("共3条", "全标处理")))
        tap("全标处理")
        assertTrue(screen().containsAll(listOf("共0条", "暂无数据")))
        back()
        assertEquals("3", after(screen(), "标记"))
    }

    /** Mark all takes the screen's filters: only the shown messages get marked. */
    @Test
    fun markAllMarksOnlyWhatTheFiltersShow() {
        sentToThree("13800000706")
        tap("标号处理"); follow()
        tap("全部状态"); tap("提交成功")
        assertTrue(screen().contains("共2条"))
        tap("全标处理")
        assertTrue(screen().contains("暂无数据"))
        tap("提交成功"); tap("全部")
        assertEquals(listOf("133 0000 0713"), screen().filter { it.startsWith("13") })
        val left = ApiManager.getInstance().requestMTNoMarkMsgList("", "", 1, 10, -1, -1).blockingFirst().data!!
        assertEquals(listOf(BLOCKED), left.data.map { it.mobile })
    }

    /** The date menu names its range: a preset keeps its name, a date turned by hand is 自定义. */
    @Test
    fun dateMenuNamesPresetsAndCustomRanges() {
        sentToThree("13800000707")
        tap("发送记录"); follow()
        tap("今天"); tap("确定")
        assertTrue(screen().containsAll(listOf("今天", "3个号码")))
        tap("今天"); tap("近7天"); tap("确定")
        assertTrue(screen().containsAll(listOf("近7天", "3个号码")))
        tap("近7天")
        val day = (popup().findViewById<ViewGroup>(R.id.dpStart)).getChildAt(2) as NumberPicker
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(day, if (day.value > 1) day.value - 1 else day.value + 1, true)
        tap("确定")
        assertTrue(screen().containsAll(listOf("自定义", "3个号码")))
    }

    // ------------------------------------------------------------------ the host's part

    /** [phone]'s account has sent the pickup template to A, B and BLOCKED; the app starts on Home. */
    private fun sentToThree(phone: String) {
        AppHost.startBackend()
        AppHost.grantPermissions()
        AppHost.signIn(phone)
        val api = ApiManager.getInstance()
        api.addUserInBlack(BLOCKED, "").blockingFirst()
        val to = ArrayList(listOf(A, B, BLOCKED).map { n -> SendSMSModel().apply { this.phone = n; code = "1" } })
        assertEquals("发送成功", api.requestSendSMS(1, to, 0L, "取件通知", PICKUP, 0).blockingFirst().msg)
        open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
    }

    /** Starts [intent] and each activity it starts in turn; finished ones are closed. */
    private fun open(intent: Intent) {
        var next: Intent? = intent
        while (next != null) {
            stack.lastOrNull()?.let { if (it.get().isFinishing) closeTop() else it.pause().stop() }
            @Suppress("UNCHECKED_CAST")
            stack.add(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup())
            next = null
            AppHost.idleUntil(2.0) { next = shadowOf(app).nextStartedActivity; next != null }
        }
        if (top().isFinishing) {
            closeTop()
            stack.last().restart().start().resume()
        }
        settle()
    }

    private fun follow() = open(shadowOf(app).nextStartedActivity!!)

    private fun back() {
        top().finish()
        closeTop()
        stack.last().restart().start().resume()
        settle()
    }

    private fun closeTop() = stack.removeAt(stack.size - 1).pause().stop().destroy()

    /** Lets the answers arrive and the loading popup's own five seconds pass. */
    private fun settle() {
        AppHost.idleUntil(1.5)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
    }

    private fun top() = stack.last().get()

    private fun screen() = texts(top().window.decorView)

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (views.get(global.getMethod("getInstance").invoke(null)) as List<View>).filter { it.isAttachedToWindow }
    }

    private fun popup() = windows().last()

    private fun texts(view: View) = AppHost.texts(view)

    /** The text shown right after [label] (a count under its title, a badge on its tile). */
    private fun after(texts: List<String>, label: String) = texts[texts.indexOf(label) + 1]

    /** Taps the first visible [text] in the topmost window that shows it, as a finger would. */
    private fun tap(text: String) {
        var view = windows().reversed().firstNotNullOfOrNull { AppHost.findText(it, text) }
            ?: throw AssertionError("no visible \"$text\" in ${screen()}")
        while (!view.hasOnClickListeners() && !view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        AppHost.idleUntil(1.5)
    }

    /** Types [word] into the search box and presses the keyboard's search key. */
    private fun search(word: String) {
        val box = top().findViewById<EditText>(R.id.etSearch)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.idleUntil(1.5)
    }

    private companion object {
        const val A = "13800000711"
        const val B = "13900000712"
        const val BLOCKED = "13300000713"
        const val PICKUP = "[icon4]您好，您的包裹已到驿站，取件码[icon0]，请尽快领取。"
    }
}
