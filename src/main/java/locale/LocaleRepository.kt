/*
 * Wraps language tags: the default from the configuration's first locale, the user's from the
 * locale preferences, or null when none is saved.
 */
package locale

import android.content.Context
import com.fenrotor.client.ClientApplication
import java.util.Locale

/** The system's locale, and the one the user chose (kept in the app's preferences). */
object LocaleRepository {
    data class LocaleValue(private val tag: String) {
        fun languageTag() = tag
    }

    fun getInstance() = this

    fun getDefaultLocaleValue(context: Context) = LocaleValue(context.resources.configuration.locales[0].toLanguageTag())

    /**
     * Needs ClientApplication.instance, so it cannot run before the application's onCreate.
     */
    fun getUserLocaleValue() = ClientApplication.instance.getSharedPreferences("locale", Context.MODE_PRIVATE)
        .getString("user_locale", null)?.let(::LocaleValue)

    fun toLocale(tag: String): Locale = Locale.forLanguageTag(tag)
}
