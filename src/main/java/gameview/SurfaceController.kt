/*
 * Whether the game's drawing surface is ready, readable from any thread.
 */
package gameview

class SurfaceController {
    @Volatile
    var ready = false

    fun setSurfaceReady(ready: Boolean) {
        this.ready = ready
    }
}
