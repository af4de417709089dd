/*
 * Flag values carry a cached marker; the only kind is a boolean flag, read with get and changed
 * with set.
 */
package com.fenrotor.client.flags

/**
 * A flag's value. A cached flag is read once at startup and kept, so changing it at run time has
 * no effect.
 */
sealed class FlagValue(private val cached: Boolean) {
    fun isCached(): Boolean = cached

    class BooleanFlagValue(private var value: Boolean, cached: Boolean = false) : FlagValue(cached) {
        fun get(): Boolean = value

        fun set(newValue: Boolean) {
            value = newValue
        }
    }
}
