/*
 * Drives StreakTracker with a hand-moved clock and a 1000 ms day, checking streak counts, the JSON
 * stored under the elapsed-time and current-time keys, migration from one to the other, and the
 * analytics events sent when the flag is on.
 */
package achievements.streak

import android.content.Context
import com.fenrotor.client.flags.FlagValue
import flags.EngineFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import util.Clock

@RunWith(RobolectricTestRunner::class)
class StreakTrackerTest {
    /**
     * Wall and elapsed time start far apart and always move together, so a stored time shows which
     * clock it came from.
     */
    private class TestClock : Clock() {
        var wall = 1_000_000_000L
        var elapsed = 50_000L
        override fun currentTimeMillis() = wall
        override fun elapsedRealtime() = elapsed
        fun advance(ms: Long) { wall += ms; elapsed += ms }
    }

    private val day = 1000L
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("streak", Context.MODE_PRIVATE)
    private val clock = TestClock()

    private fun tracker(useCurrentTime: Boolean = false) = StreakTracker(prefs, Dispatchers.Unconfined, day, clock, useCurrentTime)

    private fun analyticsFlag() = EngineFlags.get().findFlag(EngineFlags.STREAK_ANALYTICS) as FlagValue.BooleanFlagValue

    /**
     * The first word of each message logged under AnalyticsEvents, which the event tests compare.
     */
    private fun streakEvents() = ShadowLog.getLogsForTag("AnalyticsEvents").map { it.msg.substringBefore(' ') }

    /**
     * The flag lives in the shared EngineFlags instance, so it is turned off after every test.
     */
    @After
    fun resetFlag() = analyticsFlag().set(false)

    @Test
    fun startsContinuesAndRestartsStreak() = runBlocking {
        val tracker = tracker()
        tracker.updateStreak()
        assertEquals(1, tracker.getStreak())
        clock.advance(day) // a gap of exactly one interval continues
        tracker.updateStreak()
        clock.advance(day / 2)
        tracker.updateStreak()
        // Updates at 0, 1000 and 1500 ms after the start give a count of 2.
        assertEquals(2, tracker.getStreak())
        clock.advance(day + 1)
        // 1001 ms after the last update is more than one day, so the streak reads 0.
        assertEquals(0, tracker.getStreak()) // ended, until the next update starts a new one
        tracker.updateStreak()
        assertEquals(1, tracker.getStreak())
    }

    @Test
    fun migratesRunningElapsedTimeStreak() = runBlocking {
        analyticsFlag().set(true)
        // An elapsed-time streak that started three days ago and was last active one day ago.
        prefs.edit().putString("login_streak", "{\"startTime\":${clock.elapsed - 3 * day},\"elapsedStart\":${clock.elapsed - day}}").commit()
        val tracker = tracker(useCurrentTime = true)
        tracker.updateStreak()
        assertEquals(4, tracker.getStreak())
        assertFalse(prefs.contains("login_streak"))
        // The migrated start keeps its three-day age on the wall clock, and the last active time
        // becomes now.
        assertEquals(Streak(clock.wall - 3 * day, clock.wall), readStored("login_streak_current_time"))
        assertEquals(listOf("loginStreak/migrated"), streakEvents())
    }

    @Test
    fun expiredOrFutureElapsedStreakIsNotMigrated() = runBlocking {
        // Last active 1001 ms ago is past the one-day gap, and 1 ms ahead of now is in the future.
        for (elapsedStart in listOf(clock.elapsed - day - 1, clock.elapsed + 1)) {
            prefs.edit().clear().putString("login_streak", "{\"startTime\":0,\"elapsedStart\":$elapsedStart}").commit()
            val tracker = tracker(useCurrentTime = true)
            tracker.updateStreak()
            assertEquals(1, tracker.getStreak())
            assertTrue(prefs.contains("login_streak"))
        }
    }

    @Test
    fun updateLastActiveRefreshesButNeverCreatesOrRevives() = runBlocking {
        val tracker = tracker()
        tracker.updateLastActive()
        assertNull(prefs.getString("login_streak", null))
        tracker.updateStreak()
        clock.advance(day)
        tracker.updateLastActive()
        // The start stays where updateStreak put it, while the last active time moves to now.
        assertEquals(Streak(clock.elapsed - day, clock.elapsed), readStored("login_streak"))
        clock.advance(day + 1)
        tracker.updateLastActive()
        // After a gap of more than one day, refreshing does not bring the streak back.
        assertEquals(0, tracker.getStreak())
    }

    @Test
    fun unparsableValueReadsAsNoStreak() = runBlocking {
        prefs.edit().putString("login_streak", "not json").commit()
        val tracker = tracker()
        assertEquals(0, tracker.getStreak())
        tracker.updateStreak()
        assertEquals(1, tracker.getStreak())
    }

    @Test
    fun analyticsFlagSendsStreakEvents() = runBlocking {
        val tracker = tracker()
        tracker.updateStreak()
        assertEquals(emptyList<String>(), streakEvents())
        analyticsFlag().set(true)
        tracker.updateStreak()
        clock.advance(2 * day)
        tracker.updateStreak()
        // The same-moment update continues the streak; the one two days later starts a new one.
        assertEquals(listOf("loginStreak/continued", "loginStreak/new"), streakEvents())
    }

    /**
     * Decodes a stored value with the app's shared Gson.
     */
    private fun readStored(key: String) = util.JsonCodec.gson().fromJson(prefs.getString(key, null), Streak::class.java)
}
