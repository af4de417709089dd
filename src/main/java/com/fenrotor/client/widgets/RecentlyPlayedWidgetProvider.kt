/*
 * Update and resize broadcasts both lead to draw, which leaves the main thread for the IO
 * dispatcher and, for each widget, asks RecentlyPlayedWidgetUpdater first for a size from the
 * widget's options and then to draw at that size.
 */
package com.fenrotor.client.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The recently played widget: each widget is drawn from the stored list when added, updated or resized. */
class RecentlyPlayedWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        draw(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        // Only the resized widget is redrawn, not all of them.
        draw(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    private fun draw(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Drawing reads the cache off the main thread; goAsync keeps the broadcast alive meanwhile.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                for (appWidgetId in appWidgetIds) {
                    // Missing options become an empty bundle, so the size is still resolved rather
                    // than failing.
                    val options = appWidgetManager.getAppWidgetOptions(appWidgetId) ?: Bundle.EMPTY
                    val widgetSize = RecentlyPlayedWidgetUpdater.resolveWidgetSize(context, options)
                    RecentlyPlayedWidgetUpdater.updateRecentlyPlayedWidget(appWidgetManager, context, appWidgetId, widgetSize)
                }
            } finally {
                // finish runs even if a widget throws, so the broadcast always ends.
                pendingResult?.finish()
            }
        }
    }
}
