package emergency

/** Runs blocks while no platform emergency is showing; blocks asked for during one wait for its end. */
class EmergencyObserver {
    private var showing = false
    private val waiting = mutableListOf<() -> Unit>()

    @Synchronized
    fun runWhenClear(block: () -> Unit) {
        if (showing) waiting += block else block()
    }

    /** Told by the system dialog handler when an emergency shows or ends. */
    fun onEmergencyChanged(isShowing: Boolean) {
        val ready = synchronized(this) {
            showing = isShowing
            if (isShowing) emptyList() else waiting.toList().also { waiting.clear() }
        }
        ready.forEach { it() }
    }
}
