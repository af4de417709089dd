package runtime

import android.content.res.Configuration
import android.view.KeyEvent

/** Keeps the input configuration (keyboard, navigation, touch screen) and takes the game-controller keys. */
object InputAndConfigHandler {
    @Volatile
    var configuration: Configuration? = null
        private set

    @JvmStatic
    fun init(config: Configuration) {
        configuration = Configuration(config)
    }

    @JvmStatic
    fun onConfigurationChanged(config: Configuration) {
        configuration = Configuration(config)
    }

    /** Consumes game-controller buttons, which the game handles; other keys go to the system. */
    @JvmStatic
    fun onKeyDown(event: KeyEvent): Boolean = KeyEvent.isGamepadButton(event.keyCode)

    @JvmStatic
    fun onKeyUp(event: KeyEvent): Boolean = KeyEvent.isGamepadButton(event.keyCode)
}
