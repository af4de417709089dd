/*
 * Blocks queue while an emergency shows and run in queued order when it ends.
 */
package emergency

/** Runs blocks while no platform emergency shows; during one they wait for its end. */
class EmergencyObserver {
    private var showing = false
    private val waiting = mutableListOf<() -> Unit>()

    @Synchronized
    fun runWhenClear(block: () -> Unit) {
        if (showing) waiting += block else block()
    }

    @Synchronized
    fun onEmergencyChanged(isShowing: Boolean) {
        showing = isShowing
        // Blocks run under the lock after the list is copied and cleared, so the list is empty
        // while they run.
        if (!isShowing) waiting.toList().also { waiting.clear() }.forEach { it() }
    }
}
