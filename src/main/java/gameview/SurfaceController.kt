package gameview

/** Whether the game's surface is there to draw on. */
class SurfaceController {
    @Volatile
    var ready = false

    fun setSurfaceReady(ready: Boolean) {
        this.ready = ready
    }
}
