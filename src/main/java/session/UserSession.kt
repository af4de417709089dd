/*
 * Reads the session preferences on each call and needs ClientApplication.instance set.
 */
package session

import android.content.Context
import com.fenrotor.client.ClientApplication

/** The signed-in user the app has stored; none means logged out. */
object UserSession {
    private fun prefs() = ClientApplication.instance.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getInstance() = this

    fun hasUserId() = prefs().contains("user_id")

    /**
     * 0 when none is stored; hasUserId tells that apart from a stored 0.
     */
    fun getUserId() = prefs().getLong("user_id", 0)

    fun isLoggedIn() = hasUserId()
}
