/*
 * Robolectric tests for replies to sent notices: the reply inbox, its filters, the chat screen,
 * reply templates, customer notes and the blacklist. Job10 holds the screen helpers. Its next()
 * launches the started intent through AppHost.launch, settle() lets time pass on both the main
 * looper and the wall clock, and result() hands a finished activity's result back by hand. Each
 * test goes through replyArrives first: it signs in, sends a notice to the numbers a and b through
 * the API, approves templates in the backend and records a reply from a. Only then is the app
 * launched, and both the screens and the backend are checked through ApiManager.
 */
package cn.dallator.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import cn.dallator.app.activities.CustomerCreateActivity
import cn.dallator.app.activities.ReplyUserMsgInfoDetailsActivity
import cn.dallator.app.activities.SplashActivity
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.standin.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Screen helpers of the reply and template tests. */
object Job10 {
    /**
     * A getter, so each use wraps the current test's application in its shadow.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Opens the app from its launcher (with the stored login: the home screen). */
    fun home(): Activity = AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java))

    /** Lets background requests answer and time pass (animations, posted work). */
    fun settle(seconds: Double = 1.5) {
        // The loop runs on wall-clock time. Each pass moves the paused main looper 100 ms ahead
        // but sleeps only 40 ms, so looper time outruns real time. With the default 1.5 s there
        // are at most about 37 passes, which is roughly 3.7 s of looper time.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock and runs every task that falls due, such as
            // posted work and animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives worker threads, such as network calls, time to post their
            // answers back to the main looper.
            Thread.sleep(40)
        }
    }

    fun texts(root: View): List<String> = AppHost.texts(root)

    /** Taps what shows [text] under [root] (the view itself or the nearest ancestor that takes clicks). */
    fun tap(root: View, text: String) {
        var v = AppHost.findText(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Climbs to the first clickable ancestor, so a tap on a row's text reaches the row.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        settle()
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** Taps [text] in the popup window shown last. */
    fun tapPopup(text: String) = tap(app.latestPopupWindow!!.contentView, text)

    /** The activity the app started last, launched as the Android host would. */
    fun next(): Activity {
        // Unlike a plain build, the intent is handed to AppHost.launch. The next started activity
        // is taken from the queue, so each start can be launched once.
        val a = AppHost.launch(app.nextStartedActivity ?: throw AssertionError("no activity started"))
        settle()
        return a
    }

    /** Hands [from]'s result back to [to], as the host does when [from] finishes. */
    fun result(from: Activity, to: Activity) {
        assertTrue(from.isFinishing)
        // The request intent is rebuilt from the two classes. receiveResult must match it with
        // what [to] started for a result.
        shadowOf(to).receiveResult(Intent(to, from.javaClass), shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }

    /**
     * Sets the text directly. Text watchers fire, but no editor action runs; imeSearch adds that.
     */
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun imeSearch(a: Activity, id: Int, text: String) {
        // onEditorAction with IME_ACTION_SEARCH calls the field's editor action listener, as the
        // keyboard's search key would.
        a.findViewById<EditText>(id).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        settle()
    }

    /** The text of the last toast (the app's own toast layout or a plain one). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Sends [content] to [phones] the way the send presenter does. */
    fun send(content: String, vararg phones: String): String? = ApiManager.getInstance().requestSendSMS(1,
        phones.mapTo(ArrayList()) { SendSMSModel().apply { phone = it; kind = 1 } }, 0L, "", content, 0).blockingFirst().msg
}

/**
 * a and b are the two recipients of every notice, while each test signs in an account of its own.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyJobsTest {
    /**
     * A getter, so every call reads the current ApiManager instance.
     */
    private val api get() = ApiManager.getInstance()
    private val a = "13800001011"
    private val b = "13800001012"

    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
    }

    /** Two numbers get a notice, one answers; the operator passed the content beforehand. */
    private fun replyArrives(account: String, reply: String = "收到，谢谢") {
        AppHost.signIn(account)
        Job10.send("您的快递已到，请及时领取", a, b)
        BackendStandIn.reviewTemplates(true)
        // receiveReply returns a Boolean, and a false result stops the test here.
        assertTrue(BackendStandIn.receiveReply(a, reply))
    }

    /**
     * The date range from 2000 to 2100 covers any send time. One page of 50 is read, and only its
     * inner list is returned.
     */
    private fun replies() = api.requestReplayGetList("2000-01-01 00:00:00", "2100-01-01 00:00:00", 1, 50).blockingFirst().data!!.data

    /**
     * Returns the inbox together with the opened chat. The row text defaults to a's number split
     * into 3, 4 and 4 digits.
     */
    private fun openChat(row: String = "138 0000 1011"): Pair<Activity, Activity> {
        val home = Job10.home()
        Job10.tap(home, "短信回复")
        val inbox = Job10.next()
        Job10.tap(inbox, row)
        return inbox to Job10.next()
    }

    @Test
    fun inboxListsTheReplyAndReadingMarksItRead() {
        replyArrives("13800001001")
        val (inbox, chat) = openChat()
        assertEquals(ReplyUserMsgInfoDetailsActivity::class.java, chat.javaClass)
        // Opening the chat is enough to set readStatus to 1 in the backend.
        assertEquals(1, replies()[0].readStatus)
        val rows = AppHost.visibleTexts(inbox)
        assertTrue(rows.toString(), rows.containsAll(listOf("共1条", "138 0000 1011", "收到，谢谢", "已回复")))
        // b got the notice but did not answer, so b has no row.
        assertFalse(rows.contains("138 0000 1012"))
        Job10.tap(inbox, "删除")
        // Deleting in the inbox also empties the backend list, not only the screen.
        assertTrue(replies().isEmpty())
        assertFalse(AppHost.visibleTexts(inbox).contains("收到，谢谢"))
    }

    @Test
    fun inboxFiltersByDateAndPhoneAndMarksAllRead() {
        replyArrives("13800001002")
        assertTrue(BackendStandIn.receiveReply(b, "好的"))
        val home = Job10.home()
        Job10.tap(home, "短信回复")
        val inbox = Job10.next()
        assertTrue(AppHost.visibleTexts(inbox).containsAll(listOf("共2条", "收到，谢谢", "好的")))
        // The phone search keeps only b's reply.
        Job10.imeSearch(inbox, R.id.etInputPhone, b)
        assertTrue(AppHost.visibleTexts(inbox).contains("好的"))
        assertFalse(AppHost.visibleTexts(inbox).contains("收到，谢谢"))
        // 今天 is the range label shown now. Both replies came today, so switching to 昨天 leaves
        // nothing.
        Job10.tap(inbox, "今天")
        Job10.tapPopup("昨天")
        Job10.tapPopup("确定")
        assertTrue(AppHost.visibleTexts(inbox).toString(), AppHost.visibleTexts(inbox).containsAll(listOf("昨天", "共0条")))
        assertFalse(AppHost.visibleTexts(inbox).contains("好的"))
        Job10.tap(inbox, "昨天")
        // Switching to 近7天 brings both replies back before all are marked read.
        Job10.tapPopup("近7天")
        Job10.tapPopup("确定")
        Job10.tap(inbox, "全标已读")
        assertEquals("已全标为已读", Job10.toast())
        assertTrue(replies().all { it.readStatus == 1 })
        // Both rows show the 已回复 label once all replies are marked read.
        assertEquals(2, AppHost.visibleTexts(inbox).count { it == "已回复" })
    }

    @Test
    fun chatShowsBothSidesAndAReplyTemplateIsSent() {
        replyArrives("13800001003")
        // The new reply template goes through the backend's approval before the picker can offer
        // it.
        api.requestCreateTemplate(1, false, "好的，稍后联系您", "稍后联系", "0").blockingFirst()
        BackendStandIn.reviewTemplates(true)
        val (_, chat) = openChat()
        assertTrue(AppHost.visibleTexts(chat).containsAll(listOf("138 0000 1011", "您的快递已到，请及时领取", "收到，谢谢")))
        Job10.tap(chat, "模板")
        val picker = Job10.next()
        Job10.tap(picker, "好的，稍后联系您")
        // The picker finishes with the chosen text, which fills the reply field.
        Job10.result(picker, chat)
        assertEquals("好的，稍后联系您", chat.findViewById<EditText>(R.id.edReplyMsg).text.toString())
        Job10.tap(chat, "发送")
        assertEquals("回复已发送", Job10.toast())
        val shown = AppHost.visibleTexts(chat)
        // Filtering keeps the screen order, so this checks the notice, the reply and the answer
        // appear in the order they were sent.
        assertEquals(shown.toString(), listOf("您的快递已到，请及时领取", "收到，谢谢", "好的，稍后联系您"),
            shown.filter { it in listOf("您的快递已到，请及时领取", "收到，谢谢", "好的，稍后联系您") })
        // call or copy the number, and keep the sender as a customer
        Job10.tap(chat, "138 0000 1011")
        Job10.tap(chat, "复制号码")
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(a, clip.primaryClip!!.getItemAt(0).text)
        Job10.tap(chat, "138 0000 1011")
        Job10.tap(chat, "拨打电话")
        // Calling starts an intent whose data is a tel: Uri holding the raw number.
        assertEquals("tel:$a", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        Job10.tap(chat, "添加备注")
        val create = Job10.next()
        assertEquals(CustomerCreateActivity::class.java, create.javaClass)
        // The field is written through the TextView type, because only its text is needed.
        create.findViewById<TextView>(R.id.etInputName).text = "王先生"
        Job10.tap(create, "保存")
        Job10.result(create, chat)
        assertTrue(AppHost.visibleTexts(chat).contains("王先生"))
        // The note is stored in the backend as the customer's name for a.
        assertEquals("王先生", api.getUserInfoByMobile(a).blockingFirst().data!!.name)
    }

    @Test
    fun senderIsBlacklistedFromTheChatTitle() {
        replyArrives("13800001004")
        val (_, chat) = openChat()
        Job10.tap(chat, "加为黑名单")
        assertEquals("成功添为黑名单", Job10.toast())
        assertTrue(AppHost.visibleTexts(chat).contains("黑名单"))
        // After blacklisting, the title action changes from 加为黑名单 to the plain 黑名单 label.
        assertFalse(AppHost.visibleTexts(chat).contains("加为黑名单"))
        assertEquals(listOf(a), api.requestBlackListQuery(1, 10).blockingFirst().data!!.data.map { it.mobile })
    }

    @Test
    fun blacklistedSenderGetsNoReplyAndAFailedNoticeExplainsWhy() {
        replyArrives("13800001005")
        // a is blacklisted through the API before a new notice to a is sent, so the inbox row
        // shows 黑名单 and is opened by that text.
        api.addUserInBlack(a, "").blockingFirst()
        Job10.send("明天停业一天", a)
        BackendStandIn.reviewTemplates(true)
        val (_, chat) = openChat("黑名单")
        chat.findViewById<EditText>(R.id.edReplyMsg).setText("在吗")
        Job10.tap(chat, "发送")
        assertEquals("该号码在您的黑名单中", Job10.toast())
        // The field is cleared even though the reply was refused.
        assertEquals("", chat.findViewById<EditText>(R.id.edReplyMsg).text.toString())
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.replyMessageRecycleView)
        // The adapter holds three messages, whether or not all of them are laid out as children.
        assertEquals(3, list.adapter!!.itemCount)
        val failed = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.ivReplaySendStatus) }
        // single() fails if no message, or more than one, shows a clickable status icon, so
        // exactly one failed notice is expected.
        failed.single { it.visibility == View.VISIBLE && it.hasOnClickListeners() }.performClick()
        Job10.settle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(Job10.texts(dialog.window!!.decorView).toString(), Job10.texts(dialog.window!!.decorView).contains("该号码在您的黑名单中，未发送，不计费。"))
    }
}
