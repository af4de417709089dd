/*
 * Open so tests can return set times, as StreakTrackerTest's TestClock does.
 */
package util

import android.os.SystemClock

/** The time source: wall-clock time and Android's elapsed time since boot. */
open class Clock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
