package runtime

import android.content.res.Configuration
import android.view.KeyEvent

/** Keeps the input configuration (keyboard, navigation, touch screen) and takes the game-controller keys. */
object InputAndConfigHandler {
    @Volatile
    var configuration: Configuration? = null

    fun init(config: Configuration) {
        configuration = Configuration(config)
    }

    fun onConfigurationChanged(config: Configuration) = init(config)

    /** Game-controller buttons are the game's; other keys go to the system. */
    fun onKeyDown(event: KeyEvent) = KeyEvent.isGamepadButton(event.keyCode)

    fun onKeyUp(event: KeyEvent) = KeyEvent.isGamepadButton(event.keyCode)
}
