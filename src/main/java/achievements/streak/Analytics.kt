/*
 * Sends a loginStreak analytics event whose type also goes out as the streak_event value.
 */
package achievements.streak

import analytics.AnalyticsEvents
import com.fenrotor.client.datastructures.NameValuePair

object Analytics {
    fun logStreakEvent(type: String) {
        AnalyticsEvents.send("loginStreak", type, listOf(NameValuePair("streak_event", type)), false)
    }
}
