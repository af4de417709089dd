/*
 * Tracks a consecutive-use streak as a JSON Streak record in SharedPreferences, holding the
 * streak's start time and the time of its last activity (elapsedStart). updateStreak records
 * activity by starting a new streak or extending a running one, updateLastActive only extends a
 * running one, and getStreak turns the record into a count of intervals. Times come from either
 * wall-clock time or elapsed realtime, and each mode has its own key. In wall-clock mode, a
 * missing record is first rebuilt from the elapsed-time key. All reads and writes run on the given
 * coroutine context.
 */
package achievements.streak

import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.google.gson.JsonParseException
import flags.EngineFlags
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import util.Clock
import util.JsonCodec

class StreakTracker(private val sharedPref: SharedPreferences, private val coroutineContext: CoroutineContext, private val streakIntervalMs: Long, private val clock: Clock, private val useCurrentTime: Boolean) {
    /**
     * The two time bases use separate keys so their values are never compared with each other; the
     * elapsed-time key is also read for migration.
     */
    private val prefsKey = if (useCurrentTime) "login_streak_current_time" else "login_streak"

    private fun getNow(): Long {
        return if (useCurrentTime) clock.currentTimeMillis() else clock.elapsedRealtime()
    }

    // Converts a streak stored in elapsed time into one based on the current time, if it is still running.
    private fun migrateStreak(elapsedTimeStreak: Streak, currentTimeNow: Long): Streak? {
        // The elapsed-time record is checked against the elapsed clock, whatever mode the tracker
        // is in.
        val now = clock.elapsedRealtime()

        // Valid only when the last activity is not later than the current reading and at most one
        // interval old, e.g. interval 2,000, elapsedStart 4,000, startTime 1,000 and elapsed now
        // 5,000 pass.
        if (now >= elapsedTimeStreak.elapsedStart &&
            now <= elapsedTimeStreak.elapsedStart + streakIntervalMs) {
            val streakDuration = now - elapsedTimeStreak.startTime
            Log.i(TAG, "Migrating streak from elapsed time to current time at $currentTimeNow, streak duration is ${streakDuration}ms")
            // Keeps the streak's length while moving it onto wall-clock time: continuing the
            // example, duration 4,000 and currentTimeNow 100,000 give startTime 96,000 and last
            // activity 100,000.
            return Streak(startTime = currentTimeNow - streakDuration, elapsedStart = currentTimeNow)
        } else {
            Log.i(TAG, "Elapsed time streak invalid or expired")
            return null
        }
    }

    // A streak whose last activity is more than one interval ago has ended; a gap of exactly one
    // interval still continues it.
    private fun Streak.hasEnded(now: Long) = now - elapsedStart > streakIntervalMs

    suspend fun getStreak(): Int = withContext(coroutineContext) {
        val streak = readStreak(prefsKey)
        // Counts whole intervals since the start, plus one: with a one-day interval of 86,400,000
        // ms, startTime 0 and now 200,000,000, the result is 2 + 1 = 3.
        streak?.let {
            val now = getNow()
            // An ended streak reads zero.
            if (it.hasEnded(now)) 0 else ((now - it.startTime) / streakIntervalMs).toInt() + 1
        } ?: 0
    }

    private suspend fun readStreak(key: String): Streak? = withContext(coroutineContext) {
        // A missing key and unparsable JSON both give null, so callers treat either as no streak.
        sharedPref.getString(key, null)?.let {
            try {
                JsonCodec.gson().fromJson(it, Streak::class.java)
            } catch (e: JsonParseException) {
                Log.e(TAG, "Failed to parse login streak from shared preferences", e)
                null
            }
        }
    }

    private suspend fun readCurrentStreak(): Streak? {
        return readStreak(prefsKey)
    }

    suspend fun updateLastActive(): Unit = withContext(coroutineContext) {
        val now = getNow()
        val oldStreak = readCurrentStreak()
        // Only refreshes the last-active time of a running streak and never creates or revives one.
        oldStreak?.takeIf { !it.hasEnded(now) }?.let {
            Log.i(TAG, "Continuing existing streak started at ${it.startTime}")
            val newStreak = oldStreak.copy(elapsedStart = now)
            sharedPref.edit {
                putString(prefsKey, JsonCodec.toJson(newStreak))
            }
        }
    }

    suspend fun updateStreak() = withContext(coroutineContext) {
        val now = getNow()
        val oldStreak = readCurrentStreak()

        // Pairs the streak to save with whether it came from the elapsed-time key, which decides
        // the removal below.
        val (newStreak, intendedMigration) = if (oldStreak != null) {
            if (oldStreak.hasEnded(now)) {
                if (EngineFlags.get().isStreakAnalyticsEnabled()) Analytics.logStreakEvent("new")
                Log.i(TAG, "Starting a new streak at $now")
                Streak(elapsedStart = now, startTime = now) to false
            } else {
                if (EngineFlags.get().isStreakAnalyticsEnabled()) Analytics.logStreakEvent("continued")
                Log.i(TAG, "Continuing existing streak started at ${oldStreak.startTime}. now is $now")
                oldStreak.copy(elapsedStart = now) to false
            }
        } else {
            // Only wall-clock mode has an older record to migrate; a legacy record that fails
            // validation falls through to a new streak.
            val migratedStreak = when (useCurrentTime) {
                true -> readStreak("login_streak")?.let {
                    migrateStreak(elapsedTimeStreak = it, currentTimeNow = now)
                }
                else -> null
            }

            if (migratedStreak != null) {
                if (EngineFlags.get().isStreakAnalyticsEnabled()) Analytics.logStreakEvent("migrated")
                Log.i(TAG, "Continuing migrated streak started at ${migratedStreak.startTime}. now is $now")
                migratedStreak to true
            } else {
                if (EngineFlags.get().isStreakAnalyticsEnabled()) Analytics.logStreakEvent("new")
                Log.i(TAG, "Starting a new current time streak at $now")
                Streak(elapsedStart = now, startTime = now) to false
            }
        }

        // The legacy key is removed in the same edit that writes the migrated record, and only
        // when a migration happened.
        sharedPref.edit {
            putString(prefsKey, JsonCodec.toJson(newStreak))
            if (intendedMigration) {
                remove("login_streak")
            }
        }
    }

    companion object {
        private const val TAG = "app.achievements.streak_tracker"
    }
}
