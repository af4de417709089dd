package emergency

/** Runs blocks while no platform emergency shows; during one they wait for its end. */
class EmergencyObserver {
    private var showing = false
    private val waiting = mutableListOf<() -> Unit>()

    @Synchronized
    fun runWhenClear(block: () -> Unit) {
        if (showing) waiting += block else block()
    }

    fun onEmergencyChanged(isShowing: Boolean) {
        val ready = synchronized(this) {
            showing = isShowing
            if (isShowing) emptyList() else waiting.toList().also { waiting.clear() }
        }
        ready.forEach { it() }
    }
}
