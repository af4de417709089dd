/*
 * Shows a retry dialog that only the retry button closes, and stops the game by logging and
 * marking startup pending.
 */
package com.fenrotor.client.startup

import androidx.appcompat.app.AlertDialog
import app.R
import host.StartupHost
import logging.AppLog

object StartupActions {
    interface StartupCallbacks {
        fun onRetry()

        fun onRetryRequested()
    }

    /**
     * The host must be both a StartupHost, for its activity, and StartupCallbacks, for onRetry.
     */
    fun <T> showRetry(host: T, messageId: Int) where T : StartupHost, T : StartupCallbacks {
        AlertDialog.Builder(host.getActivity()).setMessage(messageId).setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> host.onRetry() }
            .show()
    }

    /** Stops the running game: the app's startup is pending again. */
    fun stop(host: StartupHost) {
        AppLog.i("StartupActions", "stop: ${host.getActivity().localClassName}")
        StartupState.markPending()
    }
}
