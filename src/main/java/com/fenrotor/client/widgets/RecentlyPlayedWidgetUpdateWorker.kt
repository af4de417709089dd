/*
 * Saves a recently played JSON list for a home screen widget, prefetches its thumbnails and
 * redraws every placed widget, all in a background WorkManager job. enqueueWork packs the JSON
 * into worker input, drops payloads over 10 KB, and schedules the job as unique work so that a
 * newer list replaces an older one. doWork then runs in a fixed order: save the JSON, download the
 * thumbnails, update the widgets. Missing input or a failed save ends the run as a failure before
 * any download or redraw.
 */
package com.fenrotor.client.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import cache.RecentlyPlayedCache
import coil3.SingletonImageLoader
import coil3.request.CachePolicy
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.AppLog
import org.json.JSONArray

class RecentlyPlayedWidgetUpdateWorker @JvmOverloads constructor(
    appContext: Context,
    workerParams: WorkerParameters,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(ioDispatcher) {
        // Without the JSON string there is nothing to save or draw, so the run fails at once.
        val recentlyPlayedData = inputData.getString(VALUE_RECENTLY_PLAYED_DATA)
            ?: return@withContext Result.failure()

        // Store the recently played JSON data for the widget
        val success = RecentlyPlayedCache().saveWidgetData(applicationContext, recentlyPlayedData)

        if (!success) {
            return@withContext Result.failure()
        }

        // Download and cache a thumbnail for each entry
        cacheThumbnails(applicationContext, recentlyPlayedData)

        // This runs only after every thumbnail job has finished, so the redraw comes after the
        // downloads. Failed downloads are only logged and don't stop the update.
        requestWidgetUpdate()

        return@withContext Result.success()
    }

    private suspend fun cacheThumbnails(context: Context, widgetDataJson: String) {
        val jsonArray = JSONArray(widgetDataJson)
        val imageLoader = SingletonImageLoader.get(context)

        coroutineScope {
            // At most 3 downloads run at the same time
            val limitedIoDispatcher = ioDispatcher.limitedParallelism(3)
            // Each download is a child of coroutineScope, so an exception thrown in one cancels
            // the others and propagates out of doWork.
            val downloadJobs = mutableListOf<Deferred<Unit>>()

            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val url = item.optString("thumbnailUrl")
                val placeId = item.optString("placeId")

                // optString returns an empty string when thumbnailUrl is absent, so that entry
                // gets no download job. placeId is used as given in both cache keys.
                if (url.isNotEmpty()) {
                    val job = async(limitedIoDispatcher) {
                        val request = ImageRequest.Builder(context)
                            .data(url)
                            .memoryCacheKey("thumb_$placeId")
                            .diskCacheKey("thumb_$placeId")
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build()

                        val result = imageLoader.execute(request)
                        // A failure returned as ErrorResult is only logged, so one broken URL
                        // leaves the other thumbnails and the widget update unaffected.
                        if (result is ErrorResult) {
                            AppLog.logThrowable(TAG, "Failed to cache thumbnail for $placeId", result.throwable)
                        }
                    }
                    downloadJobs.add(job)
                }
            }
            downloadJobs.awaitAll()
        }
    }

    private suspend fun requestWidgetUpdate() {
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        val componentName = ComponentName(applicationContext, RecentlyPlayedWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        // Each placed instance is updated separately with its own size. With no widgets placed,
        // the loop does nothing.
        for (appWidgetId in appWidgetIds) {
            // Options may be null, and Bundle.EMPTY lets resolveWidgetSize still run on an empty
            // bundle.
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId) ?: Bundle.EMPTY
            val widgetSpec = RecentlyPlayedWidgetUpdater.resolveWidgetSize(applicationContext, options)
            RecentlyPlayedWidgetUpdater.updateRecentlyPlayedWidget(
                appWidgetManager, applicationContext, appWidgetId, widgetSpec
            )
        }
    }

    companion object {
        private const val TAG = "RecentlyPlayedWidgetUpdateWorker"
        private const val VALUE_RECENTLY_PLAYED_DATA = "recently_played_json_list"
        private const val MAX_WORKER_INPUT_DATA_SIZE = 10 * 1024 // 10KB

        fun enqueueWork(context: Context, recentlyPlayedData: String) {
            val inputData = try {
                workDataOf(VALUE_RECENTLY_PLAYED_DATA to recentlyPlayedData)
            } catch (e: IllegalStateException) {
                // Data.Builder.build() itself refuses data over 10 KB when serialized.
                AppLog.logThrowable(TAG, "Worker failed to start. Recently played data exceeds 10KB limit", e)
                return
            }

            // The serialized size is checked again against 10 × 1024 = 10240 bytes. For example, a
            // payload that serializes to 10241 bytes is logged and never enqueued.
            val dataSize = inputData.toByteArray().size
            if (dataSize > MAX_WORKER_INPUT_DATA_SIZE) {
                AppLog.logError(
                    TAG,
                    "Worker failed to start. Recently played data " +
                        "size ($dataSize) exceeds 10KB limit"
                )
                return
            }

            val oneTimeWorkRequest = OneTimeWorkRequest.Builder(RecentlyPlayedWidgetUpdateWorker::class.java)
                .setInputData(inputData)
                .build()

            // REPLACE under this fixed name cancels any pending or running update, so only the
            // latest list is saved and drawn.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "RecentlyPlayedUpdateWork",
                    ExistingWorkPolicy.REPLACE,
                    oneTimeWorkRequest
                )
        }
    }
}
