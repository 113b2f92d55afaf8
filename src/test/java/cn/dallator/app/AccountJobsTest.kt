/*
 * Drives the SMS-code login, password login, registration, password reset and settings screens
 * through Robolectric. Each outcome is checked twice: on screen, through texts, toasts and the
 * next activity, and through direct ApiManager calls to the backend. BackendStandIn.lastSmsCode
 * supplies the code a phone would receive. The helpers find a view by its text, or by its hint
 * while the view is empty, tap the nearest ancestor with a click listener, and idle the main
 * looper after every step so requests and their main-thread answers finish. Accounts a test needs
 * beforehand are made through the API by registered(), and every test here uses a phone number no
 * other test uses.
 */
package cn.dallator.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.OneClickLoginAuth
import cn.dallator.app.activities.ResetPasswordActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.WebViewActivity
import cn.dallator.app.utils.UserManagerUtils
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Account jobs A1-A6 driven through the login, register and password screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = ApiManager.getInstance()

    @Before
    fun host() {
        // The backend has to be up before any screen is built or any direct API call is made.
        AppHost.startBackend()
        AppHost.grantPermissions()
        // Also called here, not only after each test, so a login left earlier in the same process
        // cannot carry into this test.
        loggedOut()
    }

    /** The app's login is process-wide and outlives a test: each test starts and ends logged out. */
    @After
    fun loggedOut() {
        UserManagerUtils.logout()
        // Both are cleared: the stored user, which the tests read through getCurrentUser, and the
        // token ApiManager holds.
        ApiManager.setAccessToken(null)
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun a1OneClickLoginReportsItIsUnavailable() {
        // Built with setup() on its own, without following any started activity.
        val auth = Robolectric.buildActivity(OneClickLoginAuth::class.java).setup().get()
        tap(auth.window.decorView, "一键登录")
        // The whole toast text, the bracketed code included, so any change in wording fails the
        // test.
        assertEquals("[2016],msg = 当前网络环境不支持认证", lastToast())
    }

    @Test
    fun a2LogInWithAnSmsCodeAfterAResend() {
        // Registered through the API first, so the code login below logs into an existing account.
        val phone = registered("13800000602")
        val login = launcher()
        type(page(login), "请输入手机号", phone)
        tap(page(login), "获取验证码")
        assertTrue(texts(page(login)).contains("验证码已发送至 138 0000 0602"))
        val first = BackendStandIn.lastSmsCode(phone)!!
        // Moves the paused main looper's clock 61 seconds forward so tasks the screen delayed in
        // that span run; the tap below then asserts that 重新发送 is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        tap(page(login), "重新发送")
        val code = BackendStandIn.lastSmsCode(phone)!!
        // A resend has to produce a new code, not repeat the first one.
        assertNotEquals(first, code)
        // Fills the five boxes; there is no confirm tap, because the screen submits by itself and
        // then starts MainActivity.
        enterCode(login, code)
        val main = next()
        assertEquals(MainActivity::class.java, main.javaClass)
        assertEquals(phone, UserManagerUtils.getCurrentUser()!!.username)
    }

    @Test
    fun a2UnknownNumberIsSignedUpByItsFirstCodeLogin() {
        // This number is never registered, so this first code login has to sign it up.
        val phone = "13800000608"
        val login = launcher()
        type(page(login), "请输入手机号", phone)
        tap(page(login), "获取验证码")
        enterCode(login, BackendStandIn.lastSmsCode(phone)!!)
        assertEquals(MainActivity::class.java, next().javaClass)
        // blockingFirst waits for the first answer on the test thread; data!! fails the test if
        // the answer carries no user.
        assertEquals(phone, api.requestUserInfo().blockingFirst().data!!.mobile)
    }

    @Test
    fun a3LogInWithThePasswordAndOpenTheAgreement() {
        val phone = registered("13800000603")
        val login = launcher()
        tap(page(login), "密码登录")
        type(page(login), "请输入手机号", phone)
        type(page(login), "请输入密码", "abc12345")
        // The agreement tap starts WebViewActivity, and nextStartedActivity removes that intent
        // from the queue; without this, next() after the login tap would launch the web page
        // instead of MainActivity.
        tap(page(login), "登录即表明同意用户协议")
        val agreement = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, agreement.component!!.className)
        // Only the page's file name is checked, not where it is served from.
        assertTrue(agreement.getStringExtra("url")!!.endsWith("user_agreement.htm"))
        tap(page(login), "登录")
        assertEquals(MainActivity::class.java, next().javaClass)
        assertEquals(phone, UserManagerUtils.getCurrentUser()!!.username)
        assertEquals(phone, api.requestUserInfo().blockingFirst().data!!.mobile)
    }

    @Test
    fun a4RegisterWithTheCodeTheServerSent() {
        val phone = "13800000604"
        val login = launcher()
        tap(page(login), "密码登录")
        // The register page is stacked on the password page, so page() now returns it.
        tap(page(login), "注册账号")
        type(page(login), "请输入手机号", phone)
        tap(page(login), "获取验证码")
        // Registration takes the code in one field found by its hint, unlike the five boxes of the
        // code login.
        type(page(login), "请输入验证码", BackendStandIn.lastSmsCode(phone)!!)
        type(page(login), "请设置6-20位登录密码", "abc12345")
        tap(page(login), "注册")
        assertEquals("注册成功", lastToast())
        // back on the password login, the new number filled in
        assertTrue(texts(page(login)).containsAll(listOf("忘记密码", "138 0000 0604")))
        // A direct login answering 200 proves the account exists with the chosen password.
        assertEquals(200, api.requestLogin(phone, "abc12345", mapOf()).blockingFirst().code)
    }

    @Test
    fun a5ResetAForgottenPasswordThenLogInWithIt() {
        val phone = registered("13800000605")
        val login = launcher()
        tap(page(login), "密码登录")
        tap(page(login), "忘记密码")
        type(page(login), "请输入手机号", phone)
        tap(page(login), "获取验证码")
        type(page(login), "请输入验证码", BackendStandIn.lastSmsCode(phone)!!)
        type(page(login), "请设置6-20位新密码", "new12345")
        tap(page(login), "确认修改")
        // After the reset the same login page is shown, ready for the new password.
        assertEquals("密码重置成功，请重新登录", lastToast())
        type(page(login), "请输入密码", "new12345")
        tap(page(login), "登录")
        assertEquals(MainActivity::class.java, next().javaClass)
        // A refused login returns an envelope whose data is null, not an error, so the old
        // password is checked through data.
        assertNull(api.requestLogin(phone, "abc12345", mapOf()).blockingFirst().data)
    }

    @Test
    fun a6ChangeThePasswordFromSettings() {
        val phone = "13800000606"
        // Stores a login the way the login screens do, so the launcher leads to the home screen
        // rather than the login pages.
        AppHost.signIn(phone)
        val main = launcher()
        // AppHost.click searches the whole window by exact text, with neither the hint fallback
        // nor the enabled check of tap().
        AppHost.click(main, "我的")
        tap(main.window.decorView, "系统设置")
        tap(next().window.decorView, "修改密码")
        val change = next()
        assertEquals(ResetPasswordActivity::class.java, change.javaClass)
        type(change.window.decorView, "请输入新密码", "chg12345")
        // The second entry differs in its last two digits, so 确定 must refuse it with the mismatch
        // toast.
        type(change.window.decorView, "请再次输入新密码", "chg12399")
        tap(change.window.decorView, "确定")
        assertEquals("两次输入不一致", lastToast())
        // Set by id because find() matches a hint only while the field is empty, and this field
        // already holds text.
        change.findViewById<EditText>(R.id.inputNewPwdAgain).setText("chg12345")
        tap(change.window.decorView, "确定")
        assertEquals("密码修改成功", lastToast())
        assertTrue(change.isFinishing)
        assertEquals(200, api.requestLogin(phone, "chg12345", mapOf()).blockingFirst().code)
    }

    // ------------------------------------------------------------------ error paths

    @Test
    fun anEmptyPhoneAndAWrongCodeGiveTheAppsMessages() {
        val phone = "13800000607"
        val login = launcher()
        // With no number typed, the code button starts out disabled.
        assertFalse(find(page(login), "获取验证码")!!.isEnabled)
        // register: the code field asks for a code, the empty phone is refused before any request
        tap(page(login), "密码登录")
        assertFalse(find(page(login), "登录")!!.isEnabled)
        tap(page(login), "注册账号")
        // Moving focus to the code field while the phone is empty is enough to trigger the phone
        // check and its toast.
        find(page(login), "请输入验证码")!!.requestFocus()
        AppHost.idleUntil(1.0)
        assertEquals("手机号码格式不正确", lastToast())
        // No code was recorded for this number, so no code request reached the server.
        assertNull(BackendStandIn.lastSmsCode(phone))
        // a wrong code: the server's refusal is shown, nothing is registered
        type(page(login), "请输入手机号", phone)
        tap(page(login), "获取验证码")
        val code = BackendStandIn.lastSmsCode(phone)!!
        // wrong() changes only the last digit, so the code keeps its length but differs from the
        // real one.
        type(page(login), "请输入验证码", wrong(code))
        type(page(login), "请设置6-20位登录密码", "abc12345")
        tap(page(login), "注册")
        assertEquals("验证码错误或已过期", lastToast())
        assertTrue(texts(page(login)).contains("已有账号，去登录"))
        // the SMS-code login: a wrong code keeps the code page, the right one still logs in
        registered(phone)
        val again = launcher()
        type(page(again), "请输入手机号", phone)
        tap(page(again), "获取验证码")
        enterCode(again, wrong(BackendStandIn.lastSmsCode(phone)!!))
        assertEquals("验证码错误或已过期", lastToast())
        assertTrue(texts(page(again)).contains("输入验证码"))
        // Still null: the logout in @Before cleared any earlier user, and the wrong code stored
        // none.
        assertNull(UserManagerUtils.getCurrentUser())
    }

    // ------------------------------------------------------------------ driving the screens

    private fun launcher(): Activity = AppHost.launch(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))

    /**
     * Takes the last started intent off the queue, launches it, and follows any activities it
     * starts in turn.
     */
    private fun next(): Activity = AppHost.launch(shadowOf(app).nextStartedActivity)

    private fun registered(phone: String): String {
        api.requestSendRegVerCode(phone).blockingFirst()
        // Uses the code recorded for the number and the password abc12345; neither answer is
        // checked.
        api.requestRegAccountVerCode(phone, "abc12345", BackendStandIn.lastSmsCode(phone)!!).blockingFirst()
        return phone
    }

    /**
     * Raises the last digit by one, wrapping 9 to 0: "12345" becomes "12346" and "12349" becomes
     * "12340". Char minus Char gives an Int.
     */
    private fun wrong(code: String) = code.dropLast(1) + ((code.last() - '0' + 1) % 10)

    /** The login screens stack their pages in one container: the page on top is the last one added. */
    private fun page(activity: Activity): View =
        (activity as FragmentActivity).supportFragmentManager.fragments.last { it.view != null }.requireView()

    private fun enterCode(activity: Activity, code: String) {
        // The box ids in order; code[i] needs a code of at least five characters.
        val boxes = listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5)
        boxes.forEachIndexed { i, id -> page(activity).findViewById<EditText>(id).setText(code[i].toString()) }
        // A longer idle than type() gives the automatic submit and its request time to finish.
        AppHost.idleUntil(1.5)
    }

    /** The visible view showing [text] (or, while empty, the hint [text]). */
    private fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        // The hint matches only while the TextView is empty, so a field that has been filled can
        // no longer be found by its hint.
        if (root is TextView && (root.text.toString() == text || (root.text.isEmpty() && root.hint?.toString() == text))) return root
        // The search is depth-first in child order, and the first match wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun texts(root: View): List<String> = AppHost.texts(root)

    /** Taps what shows [text] (the view itself or the item around it), as a finger can: only when enabled. */
    private fun tap(root: View, text: String) {
        var view = find(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Climbs from the text to the nearest ancestor with a click listener, for example from a
        // label up to its row.
        while (!view.hasOnClickListeners()) view = view.parent as View
        // performClick runs the listener even on a disabled view, so this check makes a disabled
        // button fail the test, as a finger would get no response.
        assertTrue("\"$text\" is disabled", view.isEnabled)
        view.performClick()
        AppHost.idleUntil(1.5)
    }

    private fun type(root: View, hint: String, text: String) {
        val field = find(root, hint) as EditText
        // Focus comes first so focus listeners run as they would for a person; the phone check in
        // the error test depends on this.
        field.requestFocus()
        field.setText(text)
        AppHost.idleUntil(0.5)
    }

    /** The latest toast's text: the app shows both plain and custom-view toasts. */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast()
}
