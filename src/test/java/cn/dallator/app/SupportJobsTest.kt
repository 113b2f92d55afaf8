/*
 * Walks support and settings screens from a signed-in start. Helpers sign in, launch the splash
 * into home, switch to the 我的 tab and build each screen the app starts from its recorded intent.
 * Results are checked on screen and also read back from the server through the API (notices,
 * feedback). Native graphics mode lets the camera step draw and compress a real bitmap. The
 * published version is reset in a finally block so later tests start from version 1.
 */
package cn.dallator.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cn.dallator.app.activities.FAQActivityNew
import cn.dallator.app.activities.FAQDetailActivity
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.MineContainerActivity
import cn.dallator.app.activities.MineFeedBackActivity
import cn.dallator.app.activities.MsgAskActivity
import cn.dallator.app.activities.ReplyMessageActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.UpdateAppActivity
import cn.dallator.app.activities.VerLoginActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.UserManagerUtils
import com.dalvovex.networkapi.api.ApiManager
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * Support and settings, from the app's start: notices, the FAQ, asking a question, feedback with a
 * photo and "my feedback", the about-us pages, the settings, a newer version, a push link, log out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportJobsTest {

    /**
     * The application's shadow, read on each use; its started-activity queue collects starts from
     * every screen of a test.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val api get() = ApiManager.getInstance()

    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
        // Each test has its own storage folders; the FileProvider keeps the roots it read first.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun noticesFromTheServerOpenDeleteAndAllRead() {
        // A new account already has notices, which the center lists with titles and bodies.
        val main = mine("13800001401")
        tap(main.findViewById(R.id.mivMsgCenter))
        val center = next(MineContainerActivity::class.java)
        assertTrue(texts(center).containsAll(listOf("欢迎使用", "完善资料", "欢迎注册！您已获得新用户赠送余额，可立即体验发送通知。")))

        tapText(center, "完善资料")
        // Taken from the queue directly, so the same intent can be handed back with the detail's
        // result below.
        val detailIntent = app.nextStartedActivity
        val detail = AppHost.launch(detailIntent, 1.0)
        assertTrue(texts(detail).containsAll(listOf("消息详情", "完善资料", "完成实名认证与企业认证后，可申请开通特权。")))
        // Opening the detail marks that notice read (1) on the server.
        assertEquals(1, notices().single { it.title == "完善资料" }.readStatus)
        tapText(detail, "删除")
        assertTrue(detail.isFinishing)
        // Delivering the detail's result is what lets the center drop the deleted notice.
        shadowOf(center).receiveResult(detailIntent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        AppHost.idleUntil(1.0)
        assertFalse(texts(center).contains("完善资料"))
        assertEquals(listOf("欢迎使用"), notices().map { it.title })

        // The remaining notice was never opened, so it is still unread (0).
        assertEquals(0, notices().single().readStatus)
        tapText(center, "全部已读")
        assertEquals("已全部为已读", toast())
        assertEquals(1, notices().single().readStatus)
        tapText(center, "删除")
        assertFalse(texts(center).contains("欢迎使用"))
        assertTrue(notices().isEmpty())
    }

    @Test
    fun faqShowsItsGroupsAndAnItem() {
        val main = launcher("13800001402")
        // The FAQ entry sits far down the home list; scrolling first lays out its row so findText
        // can reach it.
        main.findViewById<RecyclerView>(R.id.rvHome).scrollToPosition(10)
        AppHost.idleUntil(0.5)
        tapText(main.findViewById<View>(R.id.rvHome), "常见问题")
        val faq = next(FAQActivityNew::class.java)
        assertTrue(texts(faq).containsAll(listOf("账户与充值", "短信发送", "模板与审核", "如何充值？", "赠送余额如何使用？")))
        // Tapping a group narrows the list to its questions, so 如何充值？ from another group
        // disappears.
        tapText(faq, "短信发送")
        assertTrue(texts(faq).containsAll(listOf("一次最多可以发送多少个号码？", "短信如何计费？")))
        assertFalse(texts(faq).contains("如何充值？"))
        tapText(faq, "短信如何计费？")
        val detail = next(FAQDetailActivity::class.java)
        assertTrue(texts(detail).containsAll(listOf("短信如何计费？", "短信每67个字计为一条，按条计费；语音与闪信按次计费。")))
    }

    @Test
    fun aQuestionIsSent() {
        // also runs while the intent is built, so sign-in happens before launch reads the login.
        val faq = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), FAQActivityNew::class.java).also { AppHost.signIn("13800001403") }, 1.0)
        tapText(faq, "我要提问")
        val ask = next(MsgAskActivity::class.java)
        // Submitting an empty question only toasts.
        AppHost.click(ask, "提交")
        assertEquals("请详细描述您的问题，以便于我们精准的答复。", toast())
        ask.findViewById<TextView>(R.id.etAskContent).text = "短信能定时发送吗？"
        // The counter counts characters: the 9 in 短信能定时发送吗？ out of 500.
        assertTrue(texts(ask).contains("9/500"))
        AppHost.click(ask, "提交")
        assertEquals("提交成功，我们会尽快回复您", toast())
        assertTrue(ask.isFinishing)
    }

    @Test
    fun feedbackWithAPhotoIsSavedAndListedUnderMyFeedback() {
        val main = mine("13800001404")
        tap(main.findViewById(R.id.ivFeedback))
        val feedback = next(MineFeedBackActivity::class.java)
        tap(feedback.findViewById(R.id.btnFeedBack))
        assertEquals("反馈描述不能为空", toast())

        // Only one type is kept; tapping 建议 after 投诉 leaves 建议 chosen, and it is stored as type 1
        // below.
        AppHost.click(feedback, "投诉")
        AppHost.click(feedback, "建议")
        feedback.findViewById<TextView>(R.id.etFeedBack).text = "希望能按客户分组发送"
        feedback.findViewById<TextView>(R.id.etFeedBackMobile).text = "13800001404"
        tap(feedback.findViewById(R.id.tvAddFeedBackImg))
        tapText(popup(), "拍照")
        // The capture intent is only recorded and no camera runs, so the test writes the picture
        // itself.
        val camera = app.nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes its picture into the file the app named.
        val photo = File(Environment.getExternalStorageDirectory(), "yulaba/photo.jpg")
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2D7CF6.toInt()) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        // RESULT_OK with no data, as a capture written to a named file returns; the app then shows
        // the image row.
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null)
        AppHost.idleUntil(1.0)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.rlFeedBackImg).visibility)

        tap(feedback.findViewById(R.id.btnFeedBack))
        assertEquals("提交成功，感谢您的反馈", toast())
        val mine = next(MineContainerActivity::class.java)
        assertTrue(texts(mine).containsAll(listOf("希望能按客户分组发送", "待处理")))
        val saved = api.requestFeedBackQuery(1, 10).blockingFirst().data!!.data.single()
        assertEquals(1, saved.type)
        // The saved image URL must serve exactly the bytes written above.
        assertTrue(URL(saved.image).readBytes().contentEquals(photo.readBytes()))
    }

    @Test
    fun aboutUsOpensThePrivacyAndContactPages() {
        val main = mine("13800001405")
        tap(main.findViewById(R.id.mivAboutUs))
        val about = next(MineContainerActivity::class.java)
        tap(about.findViewById(R.id.sivPrivacy))
        val privacy = next(WebViewActivity::class.java)
        assertTrue(texts(privacy).contains("隐私声明"))
        // The privacy page is a bundled asset; the contact page comes from the server under h5/.
        assertEquals("file:///android_asset/web/app_privacy_protocol.htm", loadedUrl(privacy))
        tap(about.findViewById(R.id.sivContactUs))
        val contact = next(WebViewActivity::class.java)
        assertTrue(texts(contact).contains("联系我们"))
        val url = loadedUrl(contact)!!
        // startBackend's return value serves as the base URL prefix.
        assertTrue(url, url.startsWith(AppHost.startBackend() + "h5/"))
        assertTrue(URL(url).readText().contains("工作时间"))
    }

    @Test
    fun eachSettingTogglesAndIsStillSetAfterReopening() {
        val main = mine("13800001406")
        tap(main.findViewById(R.id.mivSysSet))
        val set = next(MineContainerActivity::class.java)
        val ids = listOf(R.id.ssivBlackList, R.id.ssivRemoveDuplicate, R.id.ssivOpenCueTone)
        // Starting states are recorded, so the test holds whichever way the switches start.
        val before = ids.map { switch(set, it).isChecked }
        ids.forEach { tap(switch(set, it)) }
        tap(set.findViewById(R.id.ssivVoiceIni))
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "间隔3秒")
        // Finishing and reopening makes the new screen read stored values, not the views just
        // tapped.
        set.finish()

        tap(main.findViewById(R.id.mivSysSet))
        val again = next(MineContainerActivity::class.java)
        assertEquals(before.map { !it }, ids.map { switch(again, it).isChecked })
        assertTrue(texts(again).contains("间隔3秒"))
        val prefs = SharedPreferencesUtils.getInstance()
        // Keys follow the same order as ids, so each switch is compared with its own preference.
        assertEquals(before.map { !it }, listOf("open_blacklist", "remove_duplicate", "open_input_voice").map { prefs.getValue(it, 3) })
        assertEquals(3, prefs.getValue("voice_input_interval", 1))
    }

    @Test
    fun aNewerVersionOnTheServerOpensTheUpdateScreen() {
        val main = mine("13800001407")
        tap(main.findViewById(R.id.ivVersionUpdate))
        // With the backend at its base version, the check finds nothing newer.
        assertEquals("已是最新版本", toast())
        // Returns the package URL; the finally block restores version 1 so later tests never meet
        // the update screen.
        val url = BackendStandIn.publishVersion(2, "1.1.0", "新增常见问题分类")
        try {
            tap(main.findViewById(R.id.ivVersionUpdate))
            AppHost.click(next(UpdateAppActivity::class.java), "以后再说")
            // At the next start the app's own check finds it.
            val update = AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java), 1.5)
            assertEquals(UpdateAppActivity::class.java, update.javaClass)
            assertTrue(texts(update).containsAll(listOf("发现新版本 (1.1.0)", "新增常见问题分类")))
            // Marked mounted so the download has external storage to write to.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            AppHost.click(update, "立即更新")
            // Waits for the screen to report the download finished.
            AppHost.idleUntil(5.0) { texts(update).contains("下载完成") }
            val install = app.nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            val apk = update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!.single()
            // The single downloaded file must match the published package byte for byte.
            assertTrue(apk.readBytes().contentEquals(URL(url).readBytes()))
            assertTrue(update.isFinishing)
        } finally {
            BackendStandIn.publishVersion(1, "1.0", "当前已是最新版本。")
        }
    }

    @Test
    fun aStoredPushForPage0007OpensTheReplyInbox() {
        AppHost.signIn("13800001408")
        val tapped = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("title", "新回复").putExtra("summary", "有客户回复了您的短信")
            .putExtra("extraMap", "{\"pushTargetPage\":\"REPLY_LIST_0007\"}")
        // The extras stand for a tapped push; pushTargetPage in extraMap decides where the splash
        // routes.
        val screen = AppHost.launch(tapped, 1.5)
        assertEquals(ReplyMessageActivity::class.java, screen.javaClass)
        // The stored has_notification flag reads false once the push has been handled.
        assertEquals(false, SharedPreferencesUtils.getInstance().getValue("has_notification", 3))
    }

    @Test
    fun logOutReturnsToLogin() {
        val main = mine("13800001409")
        tap(main.findViewById(R.id.mivSysSet))
        val set = next(MineContainerActivity::class.java)
        AppHost.click(set, "退出登录")
        // Logging out starts the login screen, finishes home, and clears both the login and the
        // API token.
        next(VerLoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertFalse(UserManagerUtils.isLogin())
        assertEquals(null, ApiManager.accessToken)
    }

    // ------------------------------------------------------------------ helpers

    private fun launcher(phone: String): Activity {
        // Signs in before launching, so the splash finds a stored login and leads to home, as
        // asserted.
        AppHost.signIn(phone)
        return AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java), 1.5)
            .also { assertEquals(MainActivity::class.java, it.javaClass) }
    }

    private fun mine(phone: String): Activity = launcher(phone).also { AppHost.click(it, "我的") }

    /**
     * First page of up to 10 notices, read from the server.
     */
    private fun notices() = api.requestUserMessageQuery(1, 10).blockingFirst().data!!.data!!

    private fun next(cls: Class<out Activity>): Activity {
        var intent: Intent? = null
        AppHost.idleUntil(5.0) { intent = app.nextStartedActivity; intent != null }
        // Fails unless the next started screen is cls, then launches it from that same intent.
        assertEquals(cls.name, intent?.component?.className)
        return AppHost.launch(intent!!, 1.0)
    }

    private fun tap(view: View) {
        view.performClick()
        AppHost.idleUntil(1.0)
    }

    /** Taps the nearest clickable view holding [text]. */
    private fun tapText(root: View, text: String) {
        var view = AppHost.findText(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Climbs to the first clickable ancestor; if none is clickable, it stops at the root view
        // and taps that.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        tap(view)
    }

    private fun tapText(activity: Activity, text: String) = tapText(activity.window.decorView, text)

    private fun texts(activity: Activity) = AppHost.visibleTexts(activity)

    private fun texts(root: View): List<String> = AppHost.texts(root)

    /**
     * Each setting row holds its Switch under the shared id switchSet.
     */
    private fun switch(activity: Activity, id: Int): Switch = activity.findViewById<View>(id).findViewById(R.id.switchSet)

    /**
     * Throws if no popup window has been shown.
     */
    private fun popup(): View = app.latestPopupWindow!!.contentView

    private fun loadedUrl(activity: Activity): String? = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** The app's toasts carry their own view. */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { t -> t.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast() }
}
