/*
 * Keeps a copy of the latest configuration and reports gamepad buttons as handled.
 */
package runtime

import android.content.res.Configuration
import android.view.KeyEvent

/** Keeps the input configuration and takes the game-controller keys, leaving the rest to the system. */
object InputAndConfigHandler {
    @Volatile
    var configuration: Configuration? = null

    fun init(config: Configuration) {
        // A copy, so later changes to the caller's object don't reach it.
        configuration = Configuration(config)
    }

    fun onConfigurationChanged(config: Configuration) = init(config)
    fun onKeyDown(event: KeyEvent) = KeyEvent.isGamepadButton(event.keyCode)
    fun onKeyUp(event: KeyEvent) = KeyEvent.isGamepadButton(event.keyCode)
}
