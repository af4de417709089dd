/*
 * Saves and reads one JSON text file under the app's files folder, turning IO failures into a
 * false result or a failed Result instead of throwing.
 */
package cache

import android.content.Context
import java.io.File
import java.io.IOException

/** The recently played list that the widget draws, kept as a file in the app's own storage. */
class RecentlyPlayedCache {
    private fun file(context: Context) = File(context.filesDir, "recently_played_widget.json")

    /** Returns false when the list could not be written. */
    fun saveWidgetData(context: Context, data: String): Boolean =
        try {
            // writeText replaces the whole file, so only the latest list is kept.
            file(context).writeText(data)
            true
        } catch (e: IOException) {
            false
        }

    /** The stored list, null when nothing was stored, or a failure with the IOException. */
    fun read(context: Context): Result<String?> =
        try {
            val file = file(context)
            Result.success(if (file.exists()) file.readText() else null)
        } catch (e: IOException) {
            Result.failure(e)
        }
}
