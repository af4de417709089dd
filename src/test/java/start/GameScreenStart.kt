package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.fenrotor.client.startup.MainGameActivity
import java.io.PrintStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's start command (not a test: outside Surefire's default includes). */
@RunWith(RobolectricTestRunner::class)
class GameScreenStart {
    @Test
    fun start() {
        val lines = mutableListOf<String>()
        System.setOut(object : PrintStream(System.out, true) {
            override fun println(x: String?) = super.println(x).also { lines += x.orEmpty() }
        })
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val game = Robolectric.buildActivity(MainGameActivity::class.java, launch).setup().get()
        val holder = shadowOf(game.getNativeHelper().surfaceView!!).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        game.bootstrapTheApp()
        while (lines.none { it.startsWith("engine: nativeAppBridgeSetInitParams") }) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        show(game.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        if (!view.isShown) return
        println(indent + view.javaClass.simpleName + runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault(""))
        (view as? ViewGroup)?.children?.forEach { show(it, "$indent  ") }
    }
}
