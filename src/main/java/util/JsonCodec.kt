/*
 * Shares one Gson for encoding and for callers that decode.
 */
package util

import com.google.gson.Gson

/** The app's one Gson. */
object JsonCodec {
    private val gson = Gson()

    fun gson(): Gson = gson

    fun toJson(value: Any): String = gson.toJson(value)
}
