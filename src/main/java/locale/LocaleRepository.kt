package locale

import android.content.Context
import com.fenrotor.client.ClientApplication
import java.util.Locale

/** The system's locale, and the language the user chose in the app (kept in its preferences). */
class LocaleRepository private constructor() {
    data class LocaleValue(private val tag: String) {
        fun languageTag(): String = tag
    }

    fun getDefaultLocaleValue(context: Context): LocaleValue =
        LocaleValue(context.resources.configuration.locales[0].toLanguageTag())

    /** The user's language, or null when the user chose none. */
    fun getUserLocaleValue(): LocaleValue? =
        ClientApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)?.let(::LocaleValue)

    companion object {
        const val PREFS = "locale"
        const val KEY = "user_locale"
        private val instance = LocaleRepository()

        @JvmStatic
        fun getInstance(): LocaleRepository = instance

        @JvmStatic
        fun toLocale(tag: String): Locale = Locale.forLanguageTag(tag)
    }
}
