/*
 * Checks where the splash screen leads. With no stored login it opens the code login screen; with
 * one it opens home, whose 我的 tab shows the account. Both tests run after host has started the
 * backend and granted permissions.
 */
package cn.dallator.app

import android.content.Intent
import cn.dallator.app.activities.MainActivity
import cn.dallator.app.activities.SplashActivity
import cn.dallator.app.activities.VerLoginActivity
import cn.dallator.app.utils.UserManagerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start path: application, then the launcher, then the screen the stored login leads to. */
@RunWith(RobolectricTestRunner::class)
class StartRoutesTest {

    /**
     * A getter, so each use builds a fresh intent against the current application.
     */
    private val launcher get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)

    @Before
    fun host() {
        AppHost.startBackend()
        AppHost.grantPermissions()
    }

    @Test
    fun withoutLoginTheSplashLeadsToSmsCodeLogin() {
        UserManagerUtils.logout() // a login left by an earlier test in this JVM
        val screen = AppHost.launch(launcher)
        assertEquals(VerLoginActivity::class.java, screen.javaClass)
        assertTrue(AppHost.visibleTexts(screen).contains("获取验证码"))
    }

    @Test
    fun withStoredLoginTheSplashLeadsToHomeAndMineFilledFromTheServer() {
        // signIn returns the user whose username must later appear on the 我的 tab.
        val user = AppHost.signIn("13800000011")
        val screen = AppHost.launch(launcher)
        assertEquals(MainActivity::class.java, screen.javaClass)
        val home = AppHost.visibleTexts(screen)
        assertTrue(home.toString(), home.containsAll(listOf("发送", "失败", "标记", "回复", "发送通知")))
        AppHost.click(screen, "我的")
        val mine = AppHost.visibleTexts(screen)
        // Passes if some shown text contains the username's last four characters.
        assertTrue(mine.toString(), mine.any { it.contains(user.username.takeLast(4)) })
    }
}
