/*
 * Launches the game screen through MainGameActivityTest's helpers, creates the surface and
 * bootstraps the app. It then waits until the init parameters have reached the engine and the
 * surface is ready. Finally it prints the engine calls and the visible view tree to the console
 * stdout, which the capture does not touch. It also inherits and runs every parent test.
 */
package start

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.fenrotor.client.startup.MainGameActivityTest
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The README's start, on the tests' launch helpers; Surefire's default run leaves it out. */
class GameScreenStart : MainGameActivityTest() {
    @Test
    fun start() {
        val game = launch().get()
        val holder = shadowOf(game.getNativeHelper().surfaceView!!).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        game.bootstrapTheApp()
        waitFor { engine().any { it.contains("InitParams") } && game.getNativeHelper().surfaceController!!.ready }
        engine().forEach(stdout::println)
        show(game.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        // Hidden views and their subtrees are skipped. A view whose id has no resource entry name
        // prints only its class.
        if (!view.isShown) return
        stdout.println(indent + view.javaClass.simpleName + runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault(""))
        (view as? ViewGroup)?.children?.forEach { show(it, "$indent  ") }
    }
}
