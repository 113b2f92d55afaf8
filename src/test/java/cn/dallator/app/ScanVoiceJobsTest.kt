/*
 * Robolectric tests for voice, photo and waybill input. Voice commands from the home record button
 * open the send, search or balance screens. Digits dictated on the send screen add a number, a
 * photo of printed numbers adds both numbers, and a typed waybill opens tracking. The spoken words
 * are set as a JVM system property before each tap on a record button. The setup also registers a
 * contacts provider with no rows, and next() polls for a started screen instead of reading it
 * once. Every test signs in the same account and asserts that the launch lands on MainActivity.
 */
package cn.dallator.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dallator.app.activities.BarCodeActivity
import cn.dallator.app.activities.LogisticsQueryActivity
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.PayDetailActivity
import cn.dallator.app.activities.ScanPhoneActivity
import cn.dallator.app.activities.SendDetailSearchActivity
import cn.dallator.app.activities.SendSMSNewActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.WebViewActivity
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.standin.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Scan and voice: voice commands from the home screen's record button, dictating numbers on
 * the send screen, reading numbers from a photo, and tracking a parcel by its waybill.
 * What the user says goes to the speech stand-in as the setting speech.text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanVoiceJobsTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        // The backend and permissions are set up before the contacts provider is registered and
        // before any test launches the app.
        AppHost.startBackend()
        AppHost.grantPermissions()
        // A phone has a contacts provider (the send screen looks every added number up in it).
        Robolectric.buildContentProvider(NoContacts::class.java).create(ContactsContract.AUTHORITY)
    }

    private fun home(): Activity {
        // Every test uses the same account. The assertion makes sure the stored login skipped the
        // login screen.
        AppHost.signIn("13800000901")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        return AppHost.launch(launcher).also { assertEquals(MainActivity::class.java, it.javaClass) }
    }

    /** The screen the last tap started, launched. */
    private fun next(): Activity {
        var started: Intent? = null
        // The start may follow asynchronous work, so the intent queue is polled for up to five
        // seconds. Reading it removes the intent, so the first non-null value is kept in started.
        AppHost.idleUntil(5.0) { started = shadowOf(app).nextStartedActivity; started != null }
        return AppHost.launch(started ?: throw AssertionError("no screen was started"))
    }

    /**
     * Must be set before the tap that starts listening. The property stays in the JVM until it is
     * replaced, so each command is set again before its tap.
     */
    private fun say(words: String) = System.setProperty("speech.text", words)

    private fun tap(activity: Activity, id: Int) {
        // Clicks by id, then idles a second for the screen's response.
        activity.findViewById<View>(id).performClick()
        AppHost.idleUntil(1.0)
    }

    /** Taps the visible text [text], or the row it sits in when the row takes the taps. */
    private fun tapText(activity: Activity, text: String) {
        var view: View = AppHost.findText(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" in " + AppHost.visibleTexts(activity))
        // Climbs until a view has a click listener, not merely until it is clickable, so a
        // clickable view that ignores clicks is skipped.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        AppHost.idleUntil(1.0)
    }

    /**
     * A plain toast's text is used first, then the tvToastContent of the app's own toast layout.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the home tiles reach 发送记录
    fun voiceCommandsOpenTheSendScreenWithTheNumberAndTemplateSaidAndTheNumbersMessages() {
        val main = home()
        val api = ApiManager.getInstance()
        val sms = SendSMSModel().apply { phone = "13800000002" }
        // One notice to 13800000002 is sent through the API, so the later number search has a
        // message to find.
        api.requestSendSMS(1, arrayListOf(sms), null, "", "您好，到店取件", 0).blockingFirst()
        api.requestCreateTemplate(0, false, "[icon1]您好，会员日全场八折。", "会员日", "0").blockingFirst()
        BackendStandIn.reviewTemplates(true)
        // The approved templates, in list order. Index 0 and 1 are compared with the spoken 一 and
        // 二.
        val templates = api.requestSelectContentTemplateList(1, 10).blockingFirst().data!!.data.map { it.content }

        // 用模板N发送给<number>: the N-th send template and the number said; a wrong number is left out.
        say("用模板一发送给12345678901。")
        tap(main, R.id.rBtnRec)
        val wrong = next()
        // Waits until the template text has filled the content field, for at most three seconds.
        AppHost.idleUntil(3.0) { wrong.findViewById<EditText>(R.id.inputContent).text.isNotEmpty() }
        assertEquals(templates[0], wrong.findViewById<EditText>(R.id.inputContent).text.toString())
        // 12345678901 is not accepted as a number, so the screen opens with the template but with
        // zero numbers.
        assertTrue(AppHost.visibleTexts(wrong).contains("共0个号码"))
        // Finishing this screen keeps it apart from the send screen opened by the next command.
        wrong.finish()
        say("用模板二发送给13800000903。")
        tap(main, R.id.rBtnRec)
        val send = next()
        AppHost.idleUntil(3.0) { AppHost.visibleTexts(send).contains("共1个号码") }
        // The send screen shows numbers split into groups with " - " between them.
        assertTrue(AppHost.visibleTexts(send).contains("138 - 0000 - 0903"))
        assertEquals(templates[1], send.findViewById<EditText>(R.id.inputContent).text.toString())
        tapText(send, "发送")
        assertEquals("发送成功", toast())
        // The send record list must show the single number and the template that was sent.
        tapText(main, "发送记录")
        assertTrue(AppHost.visibleTexts(next()).containsAll(listOf("1个号码", templates[1])))

        // The send screen took the recogniser meanwhile; the record button takes it back.
        say("查询号码13800000002。")
        // The record button reclaims the recogniser, so this command is still heard after the send
        // screen used it.
        tap(main, R.id.rBtnRec)
        val found = next()
        assertEquals(SendDetailSearchActivity::class.java, found.javaClass)
        assertEquals("13800000002", found.findViewById<EditText>(R.id.etSearch).text.toString())
        // The search screen opens with the number filled in and shows the notice sent at the
        // start.
        assertTrue(AppHost.visibleTexts(found).toString(), AppHost.visibleTexts(found).containsAll(listOf("138 0000 0002", "您好，到店取件")))
    }

    @Test
    fun aCommandTooShortToHoldItsValueOpensNothingAndTheBalanceCommandNeedsNone() {
        val main = home()
        say("用模板一。")
        // "用模板一。" names a template but no number, so nothing starts and the popup stays open
        // showing what was heard.
        tap(main, R.id.rBtnRec)
        AppHost.idleUntil(2.0)
        assertNull(shadowOf(app).nextStartedActivity)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals("用模板一。", popup.contentView.findViewById<TextView>(cn.pelvira.app.R.id.tvSpeakContext).text.toString())

        say("查询余额。")
        // The balance command needs no value, so it starts PayDetailActivity directly and closes
        // the popup.
        tap(main, R.id.rBtnRec)
        AppHost.idleUntil(2.0)
        // The intent is read but never launched, so the test compares only its class name.
        assertEquals(PayDetailActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertFalse(popup.isShowing)
    }

    @Test
    fun dictatedDigitsOnTheSendScreenAddTheNumberAndOtherWordsAreRefused() {
        val main = home()
        tap(main, R.id.tvSendNotification)
        val send = next()
        say("13800000903。")
        // The spoken digits form one valid number, so the list counts one.
        tap(send, R.id.ivScanRec)
        AppHost.idleUntil(3.0) { AppHost.visibleTexts(send).contains("共1个号码") }
        assertTrue(AppHost.visibleTexts(send).toString(), AppHost.visibleTexts(send).containsAll(listOf("共1个号码", "138 - 0000 - 0903")))

        // A second tap while listening stops recognition, which shows the 识别结束 toast.
        tap(send, R.id.ivScanRec)
        assertEquals("识别结束", toast())
        say("一二三四。")
        tap(send, R.id.ivScanRec)
        // Words that are not digits give the 错误手机号 toast, and the count stays at one.
        AppHost.idleUntil(3.0) { toast() == "错误手机号" }
        assertEquals("错误手机号", toast())
        assertTrue(AppHost.visibleTexts(send).contains("共1个号码"))
    }

    @Test
    fun aPhotoWithTwoPrintedNumbersGivesBoth() {
        val main = home()
        tap(main, R.id.tvSendNotification)
        val send = next()
        tap(send, R.id.ivScanPhone)
        val scan = next()
        assertEquals(ScanPhoneActivity::class.java, scan.javaClass)
        // The album button opens a popup, and its camera button starts an image capture for a
        // result.
        tap(scan, R.id.ivOpenAlbum)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(cn.pelvira.app.R.id.btnCamera).performClick()
        val camera = shadowOf(scan).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)

        // The camera app saves the photo where the screen asked: two numbers printed on paper.
        val photo = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888)
        // A white 900x400 picture with two numbers in black 80 px text, at baselines y 140 and y
        // 300, so they do not overlap.
        Canvas(photo).apply {
            drawColor(Color.WHITE)
            val ink = Paint().apply { color = Color.BLACK; textSize = 80f; isAntiAlias = true }
            drawText("13800000904", 60f, 140f, ink)
            drawText("13800000905", 60f, 300f, ink)
        }
        // The file must be written before the result is delivered, because the screen reads its
        // own path, not the intent.
        File(Environment.getExternalStorageDirectory(), "yulaba/photo.jpg").outputStream()
            .use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Idles three seconds after the photo is written and before the capture result is
        // delivered.
        AppHost.idleUntil(3.0)
        // The result intent is empty, so RESULT_OK alone tells the screen to read the saved file.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // Recognition on the photo can be slow, so this waits up to 60 seconds for both numbers.
        AppHost.idleUntil(60.0) { AppHost.visibleTexts(scan).contains("共2个号码") }
        assertTrue(AppHost.visibleTexts(scan).toString(), AppHost.visibleTexts(scan).containsAll(listOf("138 0000 0904", "138 0000 0905")))

        // 创建短信 finishes the scan screen. Its result is handed to the send screen through a request
        // intent rebuilt with ScanPhoneActivity's class.
        tapText(scan, "创建短信")
        val answer = shadowOf(scan)
        shadowOf(send).receiveResult(Intent(send, ScanPhoneActivity::class.java), answer.resultCode, answer.resultIntent)
        AppHost.idleUntil(3.0) { AppHost.visibleTexts(send).contains("共2个号码") }
        assertTrue(AppHost.visibleTexts(send).toString(), AppHost.visibleTexts(send).containsAll(listOf("共2个号码", "138 - 0000 - 0904", "138 - 0000 - 0905")))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun aTypedWaybillOpensTrackingAndAnEmptyOneIsRefused() {
        // This test runs on a tall screen, set by the h1000dp qualifier above the method.
        val main = home()
        tapText(main, "更多")
        val more = next()
        tap(more, R.id.rlLogisticsInquiry)
        val query = next()
        assertEquals(LogisticsQueryActivity::class.java, query.javaClass)

        // An empty waybill is refused with a toast before any screen opens.
        tap(query, R.id.btnDone)
        assertEquals("请输入快递编号后进行查询", toast())

        // The scanner opens, but without a camera it reads nothing: back, the number is typed.
        tap(query, R.id.lineScanNumber)
        val scanner = next()
        assertEquals(BarCodeActivity::class.java, scanner.javaClass)
        // Back finishes the scanner without a result, so the number is then typed by hand.
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
        query.findViewById<EditText>(R.id.etOrderNumber).setText("SF1234567890")
        tap(query, R.id.btnDone)
        // The query opens WebViewActivity and passes the tracking address as the "url" extra.
        val page = next()
        assertEquals(WebViewActivity::class.java, page.javaClass)
        assertTrue(AppHost.visibleTexts(page).contains("物流查询"))
        // The tracking page is remote: Robolectric's WebView records the address and loads nothing.
        val url = shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
        // The loaded address must equal the extra: https, with the typed number as the closing
        // word query.
        assertEquals(page.intent.getStringExtra("url"), url)
        assertTrue(url, url.startsWith("https://") && url.endsWith("?word=SF1234567890"))
    }

    /** The phone's contacts provider, holding no contacts. */
    class NoContacts : ContentProvider() {
        /**
         * onCreate reports success, so the provider can be created and registered under the
         * contacts authority.
         */
        override fun onCreate() = true
        /**
         * Returns an empty cursor with the requested columns, or _id when none are asked for.
         * Every lookup then finds no row instead of getting null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection ?: arrayOf("_id"))
        /**
         * The provider has no MIME types, so this returns null.
         */
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are refused: insert returns null, and delete and update below report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
