/*
 * Drives the blacklist list, its add and edit form, and its search screen through CustomerSteps,
 * each test on a fresh account. What the server keeps is then checked with a direct ApiManager
 * query. Rows show numbers grouped 3-4-4 with spaces, while stored() returns the plain digits.
 */
package cn.dallator.app

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.networkapi.api.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BlackListJobsTest {
    private val api get() = ApiManager.getInstance()

    /**
     * Returns only the first page of 20 entries, as (mobile, memo) pairs; data!! fails the test if
     * the answer has no page.
     */
    private fun stored() = api.requestBlackListQuery(1, 20).blockingFirst().data!!.data.map { it.mobile to it.memo }

    /**
     * Signs the account in, reaches home from the launcher and taps 黑名单, which opens the list as
     * its own activity.
     */
    private fun blacklist(account: String): Activity {
        val home = CustomerSteps.home(account)
        CustomerSteps.tap(home, "黑名单")
        return CustomerSteps.next()
    }

    private fun add(list: Activity, phone: String, memo: String) {
        CustomerSteps.tap(list, "+ 添加")
        val form = CustomerSteps.next()
        CustomerSteps.type(form, R.id.etBlackListPhone, phone)
        CustomerSteps.type(form, R.id.etBlackListDesc, memo)
        CustomerSteps.save(form)
        assertEquals("添加成功", CustomerSteps.toast())
        // back() hands the form's result to the list the way the host would; the counts checked
        // afterwards on the list depend on it.
        CustomerSteps.back(list, form)
    }

    /** H1: two numbers added with memos, one memo edited, one found by search, one deleted by a swipe. */
    @Test
    fun addEditSearchAndDeleteBlacklistEntries() {
        val list = blacklist("13800001106")
        add(list, "13800001161", "骚扰电话")
        add(list, "13800001162", "推销")
        assertTrue(CustomerSteps.texts(list).containsAll(listOf("共2条数据", "138 0000 1161", "骚扰电话", "138 0000 1162", "推销")))

        // Tapping a row's memo opens the same form in edit mode, titled 修改黑名单.
        CustomerSteps.tap(list, "骚扰电话")
        val form = CustomerSteps.next()
        assertTrue(CustomerSteps.texts(form).containsAll(listOf("修改黑名单", "138 0000 1161")))
        CustomerSteps.type(form, R.id.etBlackListDesc, "夜间来电")
        CustomerSteps.save(form)
        assertEquals("修改成功", CustomerSteps.toast())
        CustomerSteps.back(list, form)
        assertTrue(CustomerSteps.texts(list).containsAll(listOf("共2条数据", "夜间来电")))

        CustomerSteps.tap(list, "搜索手机号/备注")
        val search = CustomerSteps.next()
        CustomerSteps.search(search, "1162")
        val found = CustomerSteps.texts(search)
        assertTrue(found.toString(), "138 0000 1162" in found && "138 0000 1161" !in found)

        val rows = list.findViewById<RecyclerView>(R.id.rvBlackList)
        // Row 0 is pinned to 1162 before the swipe, so the delete removes that number, and 1161
        // with its edited memo is all stored() may return.
        assertTrue(CustomerSteps.texts(rows.getChildAt(0)).contains("138 0000 1162"))
        CustomerSteps.swipeOpen(rows, 0).performClick()
        AppHost.idleUntil(2.0)
        assertEquals("删除成功", CustomerSteps.toast())
        assertTrue(CustomerSteps.texts(list).contains("共1条数据"))
        assertEquals(listOf("13800001161" to "夜间来电"), stored())
    }

    /**
     * The form refuses an empty or short number with the app's message; a number already listed is
     * refused by the server and the form stays open (the app shows no message then).
     */
    @Test
    fun blacklistFormRefusesBadOrListedNumbers() {
        val list = blacklist("13800001107")
        // An empty memo is accepted; this entry is the one stored().size counts at the end.
        add(list, "13800001171", "")
        CustomerSteps.tap(list, "+ 添加")
        val form = CustomerSteps.next()
        CustomerSteps.save(form)
        val message = RuntimeEnvironment.getApplication().getString(R.string.check_input_phone)
        assertEquals(message, CustomerSteps.toast())
        // Ten digits, one too few, get the same message as an empty number.
        CustomerSteps.type(form, R.id.etBlackListPhone, "1380000117")
        CustomerSteps.save(form)
        assertEquals(message, CustomerSteps.toast())
        CustomerSteps.type(form, R.id.etBlackListPhone, "13800001171")
        // The toast count, not the latest toast, shows that refusing a listed number adds no
        // message.
        val toasts = ShadowToast.shownToastCount()
        CustomerSteps.save(form)
        assertFalse(form.isFinishing)
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(1, stored().size)
    }

    /** Sending to a blacklisted number asks first, when the setting (on by default on the server) is mirrored by 系统设置. */
    @Test
    fun sendingToABlacklistedNumberAsksFirst() {
        val home = CustomerSteps.home("13800001108")
        // Listed straight through the API, without the form.
        api.requestSaveBlackList(-1, "13800001181", "").blockingFirst()
        CustomerSteps.tap(home, "我的")
        CustomerSteps.tap(home, "系统设置")
        CustomerSteps.next().finish()
        // Signs in again and relaunches from the launcher, so the home screen is built after the
        // settings screen was opened.
        val home2 = CustomerSteps.home("13800001108")
        CustomerSteps.tap(home2, "发送通知")
        val send = CustomerSteps.next()
        send.findViewById<EditText>(R.id.inputContent).setText("您的快递已到")
        send.findViewById<EditText>(R.id.etInputPhone).setText("13800001181")
        AppHost.idleUntil(2.0)
        CustomerSteps.save(send)
        // The question appears as a PopupWindow, not as a toast or a dialog; its texts are read a
        // second time for the failure message.
        assertTrue(CustomerSteps.texts(CustomerSteps.popup()).toString(), "有黑名单用户,否继续消息推送" in CustomerSteps.texts(CustomerSteps.popup()))
    }
}
