/*
 * Robolectric tests that drive the SMS template screens by taps and typing through the Job10 and
 * AppHost helpers against BackendStandIn, then check the result both on screen and through direct
 * ApiManager calls. Before every test, the backend is started and permissions are granted, and
 * each test then signs in with its own phone number. myTemplates() opens the template screen from
 * home, page() refreshes one of its fragments so it shows current server data, and passedNames()
 * reads the passed list straight from the server so order and deletion are checked independently
 * of the UI.
 */
package cn.dallator.app

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.activities.SelectTemplateActivity
import cn.dallator.app.activities.TemplateSearchActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.fragment.TemplateListMyFragment
import cn.dallator.app.fragment.TemplateListPendingReviewFragment
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.standin.BackendStandIn
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TemplateJobsTest {
    /**
     * A getter rather than a stored value, so every use reads ApiManager.getInstance() afresh.
     */
    private val api get() = ApiManager.getInstance()

    @Before
    fun host() {
        // Runs before each test, so every test starts with the backend up and permissions granted
        // before any screen is opened.
        AppHost.startBackend()
        AppHost.grantPermissions()
    }

    private fun myTemplates(): Activity {
        // Goes home, taps the 短信模板 entry and returns the screen that Job10.next() yields after the
        // tap; the tests treat it as the FragmentActivity that hosts the template tabs.
        val home = Job10.home()
        Job10.tap(home, "短信模板")
        return Job10.next()
    }

    /** The page of the template screen that [cls]'s fragment shows, after a pull to refresh. */
    private fun page(my: Activity, cls: Class<*>): View {
        // first throws NoSuchElementException if no fragment of that class is attached, and
        // requireView throws if its view is not created yet.
        val view = (my as FragmentActivity).supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
        // Refreshing and then settling makes the page reload after the server data changed, for
        // example after reviewTemplates or a download, so the returned view shows the new rows.
        view.findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
        Job10.settle()
        return view
    }

    /**
     * Page 1 with size 50, which covers every template these tests create; the !! throws if the
     * response carries no data.
     */
    private fun passedNames() = api.requestPassContentTemplateList(1, 50).blockingFirst().data!!.data.map { it.name }

    @Test
    fun templateWithTwoVariablesIsReviewedThenOfferedWhenSending() {
        AppHost.signIn("13800001021")
        val my = myTemplates()
        Job10.tap(my, "+ 新建模板")
        val create = Job10.next()
        Job10.type(create, R.id.evTemplateTitle, "到店提醒")
        val desc = create.findViewById<EditText>(R.id.evTemplateDesc)
        desc.setText("您好")
        // The cursor is put at the end so that tapping the 称呼 variable inserts it after 您好; the
        // assertion below shows it landing there as [icon4].
        desc.setSelection(desc.length())
        Job10.tap(create, "称呼")
        desc.append("，编号")
        // The cursor is moved to the end again after the append, so the 编号 variable goes after
        // "，编号" and shows as [icon0].
        desc.setSelection(desc.length())
        Job10.tap(create, "编号")
        desc.append("的商品已到店。")
        assertEquals("您好[icon4]，编号[icon0]的商品已到店。", desc.text.toString())
        // Each of the two inserted variables must be an ImageSpan over its placeholder, not just
        // plain text.
        assertEquals(2, desc.text.getSpans(0, desc.length(), ImageSpan::class.java).size)
        Job10.tap(create, "发送模板")
        create.findViewById<View>(R.id.ivShowPreview).performClick()
        Job10.settle()
        // The preview opens in a PopupWindow, so its texts are read from the application's latest
        // popup rather than from the activity.
        val preview = Job10.texts(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
        // In the preview, the two variables are replaced by sample values with spaces around them:
        // [icon4] becomes 张先生 and [icon0] becomes 08-1.
        assertTrue(preview.toString(), preview.contains("您好 张先生 ，编号 08-1 的商品已到店。"))
        Job10.tap(create, "提交审核")
        assertEquals("模板已提交，请等待审核", Job10.toast())
        // A valid submission shows the toast and closes the create screen.
        assertTrue(create.isFinishing)

        Job10.tap(my, "待审核")
        val pending = Job10.texts(page(my, TemplateListPendingReviewFragment::class.java))
        assertTrue(pending.toString(), pending.containsAll(listOf("到店提醒", "发送模板")))
        // The new template is listed under 待审核 until reviewTemplates(true) is called; after that,
        // the refreshed 已通过 page must show it.
        BackendStandIn.reviewTemplates(true)
        Job10.tap(my, "已通过")
        assertTrue(Job10.texts(page(my, TemplateListMyFragment::class.java)).contains("到店提醒"))

        val home = Job10.home()
        Job10.tap(home, "发送通知")
        val sendScreen = Job10.next()
        // The template picker reached from the send screen must be SelectTemplateActivity and must
        // offer the newly passed template.
        Job10.tap(sendScreen, "选择模板")
        val picker = Job10.next()
        assertEquals(SelectTemplateActivity::class.java, picker.javaClass)
        assertTrue(AppHost.visibleTexts(picker).contains("到店提醒"))
    }

    @Test
    fun templateFormRefusesWhatIsMissingAndOpensItsHelpPage() {
        AppHost.signIn("13800001022")
        val my = myTemplates()
        Job10.tap(my, "+ 新建模板")
        val create = Job10.next()
        // The checks run in a fixed order: empty content first, then an empty name, then no chosen
        // type. Each refusal shows a toast and keeps the screen open.
        Job10.tap(create, "提交审核")
        assertEquals("模板内容不能为空", Job10.toast())
        Job10.type(create, R.id.evTemplateDesc, "今日营业至晚上九点。")
        Job10.tap(create, "提交审核")
        assertEquals("模板名称不能为空", Job10.toast())
        Job10.type(create, R.id.evTemplateTitle, "营业时间")
        Job10.tap(create, "提交审核")
        assertEquals("请选择模板类型", Job10.toast())
        assertFalse(create.isFinishing)
        Job10.tap(create, "新手帮助")
        // The help entry starts WebViewActivity, which is read from Robolectric's started-activity
        // queue.
        val help = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        // The url extra must begin with the string that BackendStandIn.start() returns.
        assertTrue(help.getStringExtra("url")!!.startsWith(BackendStandIn.start()))
        Job10.tap(create, "回复模板")
        Job10.tap(create, "提交审核")
        assertTrue(create.isFinishing)
        // Choosing 回复模板 makes the submission go through with type 1, as read back from the audit
        // list.
        assertEquals(listOf(1), api.requestAuditContentTemplateList(1, 10).blockingFirst().data!!.data.map { it.type })
    }

    @Test
    fun myTemplatesAreSortedByDragAndDeleted() {
        AppHost.signIn("13800001023")
        // The template is created directly through the API and then passed by review, so the 已通过
        // page starts with two rows: 会员日, then 取件通知.
        api.requestCreateTemplate(0, false, "[icon1]您好，会员日全场八折。", "会员日", "0").blockingFirst()
        BackendStandIn.reviewTemplates(true)
        val my = myTemplates()
        val passed = page(my, TemplateListMyFragment::class.java)
        assertEquals(listOf("会员日", "取件通知"), passedNames())

        // drag the first row by its handle below the second
        val list = passed.findViewById<RecyclerView>(R.id.tvTemplate)
        val row = list.getChildAt(0)
        val handle = row.findViewById<View>(R.id.ivTouch)
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        // The touch point is the centre of the handle, converted from window coordinates into
        // coordinates relative to the list, because the events are dispatched to the list itself.
        val x = (at[0] - origin[0] + handle.width / 2).toFloat()
        var y = (at[1] - origin[1] + handle.height / 2).toFloat()
        val down = SystemClock.uptimeMillis()
        // Every event shares the same down time, so the list sees them as one gesture; each call
        // reads the current y.
        fun touch(action: Int) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Twelve moves of a tenth of a row height each carry the finger 1.2 rows down, past the
        // second row. Idling 20 ms after each move lets the list process the drag.
        repeat(12) {
            y += row.height / 10f
            touch(MotionEvent.ACTION_MOVE)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        touch(MotionEvent.ACTION_UP)
        Job10.settle()
        // The swapped order is read from the server, which shows the drop was saved there and not
        // only on screen.
        assertEquals(listOf("取件通知", "会员日"), passedNames())

        Job10.tap(passed, "删除")
        Job10.tapPopup("删除")
        // The deletion removes 取件通知 both from the server's passed list and from the page.
        assertEquals(listOf("会员日"), passedNames())
        assertFalse(Job10.texts(passed).contains("取件通知"))
    }

    @Test
    fun industryTemplatesAreBrowsedSearchedAndDownloaded() {
        AppHost.signIn("13800001024")
        val my = myTemplates()
        Job10.tap(my, "行业模板")
        val reference = Job10.next()
        // The industry screen first shows all categories and their templates; choosing 教育培训
        // narrows it to that category, so 上课提醒 appears and 到件通知 disappears.
        assertTrue(AppHost.visibleTexts(reference).containsAll(listOf("快递物流", "教育培训", "到件通知", "催取通知")))
        Job10.tap(reference, "教育培训")
        assertTrue(AppHost.visibleTexts(reference).contains("上课提醒"))
        assertFalse(AppHost.visibleTexts(reference).contains("到件通知"))

        // The right image button of the template screen opens TemplateSearchActivity.
        my.findViewById<View>(R.id.iBtnRightImage).performClick()
        val search = Job10.next()
        assertEquals(TemplateSearchActivity::class.java, search.javaClass)
        Job10.imeSearch(search, R.id.etSearch, "催取")
        // Searching for 催取 must leave exactly one result, counted by its single 下载 button.
        assertEquals(1, AppHost.visibleTexts(search).count { it == "下载" })
        Job10.tap(search, "下载")
        assertEquals("下载成功，已添加到我的模板", Job10.toast())
        // A download adds the template to the user's own list, seen on the passed page after a
        // refresh.
        assertTrue(Job10.texts(page(my, TemplateListMyFragment::class.java)).contains("催取通知"))
    }
}
