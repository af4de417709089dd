package session

import android.content.Context
import com.fenrotor.client.ClientApplication

/** The signed-in user the app has stored; no user means logged out. */
class UserSession private constructor() {
    private fun prefs() = ClientApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun hasUserId(): Boolean = prefs().contains(KEY)

    fun getUserId(): Long = prefs().getLong(KEY, 0)

    fun isLoggedIn(): Boolean = hasUserId()

    companion object {
        const val PREFS = "session"
        const val KEY = "user_id"
        private val instance = UserSession()

        @JvmStatic
        fun getInstance(): UserSession = instance
    }
}
