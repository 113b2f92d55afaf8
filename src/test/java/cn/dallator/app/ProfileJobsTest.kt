/*
 * Robolectric tests that drive the profile area of the app: the Mine tab, profile editing,
 * enterprise and real-name verification, courier certification, the personal QR code and sharing.
 * Before each test a backend is started and permissions are granted. Each test then signs in a
 * phone number of its own, launches from the launcher activity and moves between screens by
 * tapping visible text or view ids. Navigation is done by hand: next() builds the activity that
 * was recorded as started last, and back() hands a finished child's result to its parent. Each
 * test checks the screen text and toasts, and often the backend state read back through
 * ApiManager.
 */
package cn.dallator.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.dallator.app.activities.CourierAuthActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.VerifiedActivity
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.standin.BackendStandIn
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The profile: account overview, profile, verifications, courier certification, QR code, share. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileJobsTest {

    /**
     * A getter, so every use reads the application of the test that is running now, not one
     * captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so the backend and permissions are in place before any signIn or
     * launch below.
     */
    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
    }

    /** Signs [phone] up and starts the app from its launcher: the Home tab. */
    private fun start(phone: String): Activity {
        // Signing in comes first, so the launch finds a login already stored.
        AppHost.signIn(phone)
        return AppHost.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
    }

    /** ... and opens the Mine tab. */
    private fun mineTab(phone: String): Activity {
        val main = start(phone)
        // After the tab switch, the test idles two seconds so the tab can load its account data
        // before its texts are read.
        AppHost.click(main, "我的")
        AppHost.idleUntil(2.0)
        return main
    }

    /** The activity the app started last, created as the host would. */
    private fun next(): Activity {
        // Robolectric removes the intent from its queue when nextStartedActivity is read. Each
        // started activity can therefore be built only once, and a second call without a new start
        // fails here.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        AppHost.idleUntil(2.0)
        return activity
    }

    /** A finished [child] hands its result to [parent]. */
    private fun back(child: Activity, parent: Activity) {
        // Robolectric does not deliver results by itself. The child must already have finished, so
        // that its result code and result intent are final when they are read.
        assertTrue(child.isFinishing)
        // The child's own starting intent is passed in, so receiveResult can match it to the
        // request the parent made when it started the child.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppHost.idleUntil(2.0)
    }

    /** A touch on the visible text [text] (in [root]), which reaches its nearest clickable ancestor. */
    private fun tap(root: View, text: String) {
        // When the text is not found, the failure message lists every text under root.
        var v = AppHost.findText(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Text views are often not clickable themselves. The loop climbs to the first clickable
        // ancestor, so the row that holds the text gets the click.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        AppHost.idleUntil(1.0)
    }

    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)
    /**
     * The id overload clicks the view itself, with no climbing.
     */
    private fun tap(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); AppHost.idleUntil(1.0) }

    private fun texts(root: View): List<String> = AppHost.texts(root)

    private fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The latest toast's text: a plain toast or the app's custom toast view. */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }

    /**
     * This sets the text directly, with no keyboard. Text watchers on the field still fire.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** A picture the gallery hands back as a media content Uri, readable through [activity]'s resolver. */
    private fun galleryPicture(activity: Activity, id: Int): Uri {
        // Builds a 48x48 picture in one solid colour and keeps it as PNG bytes. The quality
        // argument has no effect, because PNG is lossless.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2D7CF6.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The id becomes the last path segment, so each picture gets its own media Uri (7 for the
        // avatar, 8 for the business card).
        val uri = Uri.parse("content://media/external/images/media/$id")
        // The supplier returns a new stream on every open, so the app can read the picture more
        // than once.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        return uri
    }

    @Test
    fun j1MineTabShowsTheAccountAndLeadsToVerification() {
        val main = mineTab("13800001301")
        val mine = texts(main)
        // The message argument prints every text on the screen when one of the expected texts is
        // missing.
        assertTrue(mine.toString(), mine.containsAll(listOf("13800001301", "未实名认证", "5.0", "（余额0.0元 + 赠送5.0元）", "分享有礼")))
        tap(main, "未实名认证")
        assertEquals(VerifiedActivity::class.java, next().javaClass)
    }

    @Test
    fun j2EditNameIndustryAndAvatar() {
        val main = mineTab("13800001302")
        tap(main, R.id.rlMineHeader)
        val info = next()
        // The profile shows the signed-in number split into groups of 3, 4 and 4 digits.
        assertTrue(texts(info).contains("138 0000 1302"))
        type(info, R.id.etInputName, "张三")
        // a new industry, then one from the list
        tap(info, R.id.etSelectIndustry)
        var select = next()
        tap(select, "+ 自定义行业")
        // The custom-industry input is a popup window, not an activity, so taps go to its content
        // view.
        val input = shadowOf(app).latestPopupWindow.contentView
        // Confirming with the field still empty must be refused with a toast before a keyword is
        // typed.
        tap(input, "确定")
        assertEquals("请正确输入行业关键词", toast())
        input.findViewById<EditText>(cn.pelvira.app.R.id.etInput).setText("花艺")
        tap(input, "确定")
        // Confirming a custom industry is expected to finish the select screen; back() asserts
        // that.
        back(select, info)
        tap(info, R.id.etSelectIndustry)
        select = next()
        // Reopening the list shows that the custom industry was kept.
        assertTrue(texts(select).contains("花艺"))
        tap(select, "零售门店")
        tap(select, "确定")
        back(select, info)
        // the avatar from a picture of the gallery
        tap(info, R.id.ivAvatar)
        // The avatar menu is a popup. Choosing the gallery starts an activity that is never built;
        // its answer is delivered by hand on the next line.
        tap(shadowOf(app).latestPopupWindow.contentView, "从相册选择")
        shadowOf(info).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(galleryPicture(info, 7)))
        // The wait is longer here, so the picture can be read and uploaded.
        AppHost.idleUntil(3.0)
        // read back through the screen, opened again
        tap(main, R.id.rlMineHeader)
        val again = texts(next())
        assertTrue(again.toString(), again.containsAll(listOf("张三", "零售门店")))
        // headImg must point under the files path of the address that BackendStandIn.start()
        // returns, which shows the avatar reached the backend.
        val head = ApiManager.getInstance().requestGetPersonalInfo().blockingFirst().data!!.headImg
        assertTrue(head, head!!.startsWith(BackendStandIn.start() + "files/"))
    }

    @Test
    fun j3EnterpriseAuthenticationSubmitAndRevoke() {
        val main = mineTab("13800001303")
        tap(main, R.id.rlMineHeader)
        val info = next()
        tap(info, R.id.tvAuthentication)
        val auth = next()
        // The checks come in order: the company name first, then at least one proof method. Each
        // is met in turn below.
        tap(auth, "提交")
        assertEquals("请输入公司名或个体经营执照全称", toast())
        type(auth, R.id.etAuthRealName, "测试商贸有限公司")
        type(auth, R.id.etIDNum, "测试商贸")
        tap(auth, "提交")
        assertEquals("请选择至少一种认证方式", toast())
        tap(auth, "名片")
        // For the business card the picker is an activity, not a popup, so its result goes back
        // through back().
        val picker = next()
        tap(picker, "从相册选择")
        // The picture is registered on the picker's own resolver, because the picker is the screen
        // that reads it.
        shadowOf(picker).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(galleryPicture(picker, 8)))
        AppHost.idleUntil(1.0)
        back(picker, auth)
        tap(auth, "提交")
        // Waits until auth finishes after the upload and submit, for at most three seconds.
        AppHost.idleUntil(3.0) { auth.isFinishing }
        assertEquals("提交成功，请等待审核", toast())
        back(auth, info)
        // The status shown on the profile changes once auth's result is delivered to info.
        assertTrue(texts(info).contains("待审核"))
        tap(info, R.id.tvAuthentication)
        val shown = next()
        assertTrue(texts(shown).containsAll(listOf("待审核", "测试商贸有限公司", "撤销认证")))
        tap(shown, "撤销认证")
        AppHost.idleUntil(2.0)
        // The same screen switches back to the blank form after the revoke, without being
        // reopened.
        assertTrue(texts(shown).containsAll(listOf("未认证", "提交")))
        // A status of 0 in the backend confirms that the revoke reached it.
        assertEquals(0, ApiManager.getInstance().requestIdentityAuth().blockingFirst().data!!.identityAuthStatus)
    }

    @Test
    fun j4RealNameVerificationSubmitAndRevoke() {
        val main = mineTab("13800001304")
        tap(main, R.id.rlMineHeader)
        val info = next()
        tap(info, R.id.tvVerified)
        val ver = next()
        tap(ver, "提交")
        // With nothing scanned, the first check is for the front side.
        assertEquals("请上传身份证带头像一面", toast())
        // each side as IdCardOcrActivity returns it: the recognised fields and the saved frame
        val sides = listOf(
            R.id.lineIdCardFront to """{"cardNumber":"11010519491231002X","name":"李四","sex":"女","nation":"汉","birth":"19491231","address":"北京市朝阳区"}""",
            R.id.lineIdCardBack to """{"organization":"北京市公安局朝阳分局","validPeriod":"2015.01.01-2035.01.01"}""")
        // For each side: tap it, take the scan intent, write a blank 86x54 frame, then answer with
        // the JSON fields under "result" and the frame path under "imgPath".
        for ((side, fields) in sides) {
            tap(ver, side)
            val scan = shadowOf(app).nextStartedActivity
            // The view id is part of the file name, so the back side's frame does not overwrite
            // the front side's.
            val frame = java.io.File(app.cacheDir, "idcard$side.png").apply {
                outputStream().use { Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            shadowOf(ver).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("result", fields).putExtra("imgPath", frame.path))
            AppHost.idleUntil(2.0)
        }
        tap(ver, "提交")
        AppHost.idleUntil(3.0) { ver.isFinishing }
        assertEquals("提交成功，请等待审核", toast())
        back(ver, info)
        // The name comes from the front side's JSON, so the profile shows what the scan
        // recognised.
        assertTrue(texts(info).toString(), texts(info).containsAll(listOf("李四", "待审核")))
        tap(info, R.id.tvVerified)
        val shown = next()
        tap(shown, "撤销认证")
        AppHost.idleUntil(2.0)
        assertTrue(texts(shown).containsAll(listOf("未认证", "提交")))
        assertEquals(0, ApiManager.getInstance().requestAuthentication().blockingFirst().data!!.idcardAuditStatus)
    }

    @Test
    fun j5CourierCertificationWithScannedOrTypedWaybill() {
        // The courier certification is reached from Home through 更多, not through the Mine tab, so
        // only start() is needed.
        val main = start("13800001305")
        tap(main, "更多")
        val more = next()
        tap(more, "快递员认证")
        val courier = next()
        tap(courier, "提交")
        // The checks come in order: the waybill number first, then the company.
        assertEquals("请填写快递编号", toast())
        type(courier, R.id.etOrderNumber, "75123456789012")
        tap(courier, "提交")
        assertEquals("请选择您要认证的快递公司", toast())
        // a scanned waybill (BarCodeActivity's result) names its company
        tap(courier, "扫描")
        // A waybill starting with SF is answered by the scanner, and the screen fills in both the
        // number and the company.
        shadowOf(courier).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("result", "SF1234567890123"))
        AppHost.idleUntil(2.0)
        assertTrue(texts(courier).containsAll(listOf("顺丰", "SF1234567890123")))
        // a company from the A-Z list that doesn't match the typed waybill, then one that does
        tap(courier, R.id.lineChoose)
        var list = next()
        // The company list is grouped under letter headers.
        assertTrue(texts(list).containsAll(listOf("D", "德邦快递", "Z", "中通快递")))
        tap(list, "德邦快递")
        back(list, courier)
        // The scan had filled in the SF number, so a number from another company is typed again.
        // 德邦快递 fails the match check with it, and 中通快递 passes.
        type(courier, R.id.etOrderNumber, "75123456789012")
        tap(courier, "提交")
        assertEquals("快递单号与所选快递公司不符", toast())
        tap(courier, R.id.lineChoose)
        list = next()
        tap(list, "中通快递")
        back(list, courier)
        tap(courier, "提交")
        AppHost.idleUntil(3.0) { courier.isFinishing }
        assertEquals("提交认证信息成功", toast())
        // more is still alive after courier finishes. Opening the entry again now leads to
        // CourierAuthActivity, which shows the pending status.
        tap(more, "快递员认证")
        val shown = next()
        assertEquals(CourierAuthActivity::class.java, shown.javaClass)
        assertTrue(texts(shown).contains("待审核"))
    }

    @Test
    fun j6MyQrCodeShowsTheCardLinkAndSaves() {
        val main = mineTab("13800001306")
        tap(main, R.id.ivToQrCode)
        AppHost.idleUntil(1.0)
        val qr = next()
        assertTrue(texts(qr).contains("13800001306"))
        // The cast assumes the QR image was set as a BitmapDrawable and fails otherwise.
        val bitmap = (qr.findViewById<ImageView>(R.id.ivMyQrCode).drawable as BitmapDrawable).bitmap
        // The code drawn on screen must decode to the string the backend returns for this user.
        assertEquals(ApiManager.getInstance().requestUserQR().blockingFirst().data!!.qrcode, decodeQr(bitmap))
        // the saved card goes to the gallery (MediaStore) as a PNG holding the same code
        val saved = ByteArrayOutputStream()
        // Ids 1 to 5 all write into the one buffer, so the saved bytes land in saved whichever id
        // the insert is given.
        for (id in 1..5) shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$id")) { saved }
        tap(qr, "保存")
        assertEquals("保存成功", toast())
        // The last insert is the one made by 保存, and its ContentValues carry the MIME type.
        val values = shadowOf(app.contentResolver).insertStatements.last().contentValues
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        val card = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        // The saved card is a different picture but must hold the same QR text.
        assertEquals(decodeQr(bitmap), decodeQr(card))
    }

    /**
     * Copies the pixels as ARGB ints, turns them to luminance, binarises them with HybridBinarizer
     * and decodes them with QRCodeReader. The zxing reader throws when it finds no code.
     */
    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun j7ShareReportsNoClientAndCopiesTheLink() {
        val main = mineTab("13800001307")
        tap(main, "分享有礼")
        var dialog = ShadowDialog.getLatestDialog()
        // Idles once the dialog is shown, so its views are laid out and clickable before the tap.
        AppHost.idleUntil(1.0)
        tap(dialog.window!!.decorView, "微信")
        // Robolectric has no WeChat client installed, so sharing is refused with a toast and the
        // dialog closes.
        assertEquals("请先安装客户端后进行分享", toast())
        assertTrue(!dialog.isShowing)
        // The share dialog has closed, so it is opened again for the copy option.
        tap(main, "分享有礼")
        dialog = ShadowDialog.getLatestDialog()
        AppHost.idleUntil(1.0)
        tap(dialog.window!!.decorView, "复制链接")
        assertEquals("复制成功，快去分享吧", toast())
        // The copied link is the first item of the primary clip.
        val link = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied link must equal the URL of the share entry whose source is 5.
        assertEquals(ApiManager.getInstance().requestSharedData().blockingFirst().data!!.first { it.source == 5 }.url, link)
    }
}
