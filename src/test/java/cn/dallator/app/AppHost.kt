package cn.dallator.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.dallator.app.utils.UserManagerUtils
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.model.UserModel
import com.dalvovex.standin.BackendStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Plays the Android host's part for runs and tests: starts the backend stand-in, grants the
 * permissions the app asks for, launches an activity and follows the activities it starts.
 */
object AppHost {

    fun startBackend(): String = BackendStandIn.start()

    /**
     * A stored login, as the login screens leave it: registers [phone] on the stand-in if needed,
     * logs in through ApiManager and keeps the user and token the way AccountLoginFragment does.
     */
    fun signIn(phone: String = "13800000001", password: String = "abc12345"): UserModel {
        startBackend()
        val api = ApiManager.getInstance()
        api.requestSendRegVerCode(phone).blockingFirst()
        BackendStandIn.lastSmsCode(phone)?.let { api.requestRegAccountVerCode(phone, password, it).blockingFirst() }
        val login = api.requestLogin(phone, password, mapOf("deviceId" to "")).blockingFirst().data!!
        ApiManager.setAccessToken(login.token)
        val user = UserModel(login.username, login.realName, login.token)
        UserManagerUtils.login(user)
        return user
    }

    fun grantPermissions() {
        val app = RuntimeEnvironment.getApplication()
        val requested = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested)
    }

    /** Runs the main looper until [done] holds or [seconds] pass (background work runs meanwhile). */
    fun idleUntil(seconds: Double = 5.0, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Launches [intent]'s activity, then each activity it starts in turn, until none follows for [quietSeconds]. */
    fun launch(intent: Intent, quietSeconds: Double = 3.0): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var activity = start(intent)
        while (true) {
            var next: Intent? = null
            idleUntil(quietSeconds) { next = app.nextStartedActivity; next != null }
            val started = next ?: return activity
            activity = start(started)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts a person sees on the activity's screen, top to bottom. */
    fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts a person sees under [root] (a screen, a row, a dialog), top to bottom. */
    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** The first visible view under [root] that shows [text]. */
    fun findText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the visible view that shows [text], then lets the app react. */
    fun click(activity: Activity, text: String) {
        val view = findText(activity.window.decorView, text) ?: throw AssertionError("no visible \"$text\" in " + visibleTexts(activity))
        view.performClick()
        idleUntil(1.0)
    }

    fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
