package cn.dallator.app

import android.content.Intent
import cn.dallator.app.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): `mvn -B -q test -Dtest=AppStart`. Starts the backend stand-in, then the
 * app as the Android host does (application, then the launcher activity), and prints the screen it
 * reaches; the picture goes to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        println("backend stand-in: " + AppHost.startBackend())
        AppHost.grantPermissions()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        val screen = AppHost.launch(launcher)
        val png = File("target/start-screen.png")
        AppHost.writePng(screen, png)
        println("screen: " + screen.javaClass.name)
        AppHost.visibleTexts(screen).forEach { println("  " + it) }
        println("picture: " + png.absolutePath)
    }
}
