package gameview

import logging.AppLog

/** Whether the game's surface is there to draw on. */
class SurfaceController {
    @Volatile
    var ready = false
        private set

    fun setSurfaceReady(ready: Boolean) {
        AppLog.i("SurfaceController", "surface ready: $ready")
        this.ready = ready
    }
}
