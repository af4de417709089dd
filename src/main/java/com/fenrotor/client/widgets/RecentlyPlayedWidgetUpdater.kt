/*
 * Renders a home-screen app widget from a cached JSON array of recently played entries and pushes
 * the result through AppWidgetManager. updateRecentlyPlayedWidget reads the cache and falls back
 * to an empty layout when the cache is missing, empty or unreadable. Otherwise
 * renderRecentlyPlayed picks the Small path (first entry only) or the Medium/Large grid path
 * according to a WidgetSize chosen by resolveWidgetSize. Each rendered entry gets a cache-only
 * thumbnail bitmap and a click PendingIntent from buildLaunchIntent, and the caller sends the
 * finished RemoteViews.
 */
package com.fenrotor.client.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import cache.RecentlyPlayedCache
import coil3.SingletonImageLoader
import coil3.network.HttpException
import coil3.request.CachePolicy
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.request.transformations
import coil3.toBitmap
import coil3.transform.RoundedCornersTransformation
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import org.json.JSONArray
import org.json.JSONObject
import resources.R

// Recently played widget update helper
object RecentlyPlayedWidgetUpdater {
    /**
     * Loads a bitmap from Coil's memory and disk caches only, keyed by place id as
     * "thumb_<placeId>" rather than by URL. A cache miss comes back as an ErrorResult, whose
     * throwable is thrown to the caller, so one missing thumbnail aborts the whole render.
     */
    private suspend fun fetchThumbnail(
        context: Context,
        placeId: Long,
        thumbnailUrl: String,
        shouldRoundCorners: Boolean = true,
    ): Bitmap {
        // Thumbnails are served from memory/disk cache only; network loading is disabled
        val result =
            SingletonImageLoader.get(context)
                .execute(
                    ImageRequest.Builder(context)
                        .data(thumbnailUrl)
                        .memoryCacheKey("thumb_$placeId")
                        .diskCacheKey("thumb_$placeId")
                        .memoryCachePolicy(CachePolicy.READ_ONLY)
                        .diskCachePolicy(CachePolicy.READ_ONLY)
                        .networkCachePolicy(CachePolicy.DISABLED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .allowHardware(false)
                        .apply {
                            // Small widgets pass false and get square thumbnails; the 16f radius
                            // is in pixels.
                            if (shouldRoundCorners) {
                                transformations(RoundedCornersTransformation(radius = 16f))
                            }
                        }
                        .build(),
                )

        // ImageResult is sealed with these two cases, so the when needs no else branch.
        return when (result) {
            is SuccessResult -> result.image.toBitmap()
            is ErrorResult -> throw result.throwable
        }
    }

    /**
     * Widget options report sizes in dp, and getDimension returns pixels, so both minimums are
     * scaled by density before comparison. A missing option reads as 0 and gives Small.
     */
    fun resolveWidgetSize(
        context: Context,
        options: Bundle,
    ): WidgetSize {
        val minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)

        // Example: a 180 dp minimum width at density 2.0 is 360 px, which is then compared with
        // the width threshold.
        val minWidthPx = minWidthDp * context.resources.displayMetrics.density
        val minHeightPx = minHeightDp * context.resources.displayMetrics.density
        val widthThreshold = context.resources.getDimension(R.dimen.recently_played_widget_width_threshold)
        val heightThreshold = context.resources.getDimension(R.dimen.recently_played_widget_height_threshold)

        return when {
            // Large needs both axes over their thresholds; a wide but short widget is Medium, and
            // a tall but narrow one stays Small.
            minWidthPx > widthThreshold && minHeightPx > heightThreshold ->
                WidgetSize.Large

            minWidthPx > widthThreshold -> WidgetSize.Medium
            else -> WidgetSize.Small
        }
    }

    /**
     * Builds an ACTION_VIEW deep link whose joinAttemptOrigin names the widget size, for example
     * "RecentsWidgetLarge", plus a placeId parameter when one is given.
     */
    private fun buildLaunchIntent(
        context: Context,
        placeId: Long?,
        widgetSizeType: String,
    ): PendingIntent {
        val uriBuilder =
            Uri.Builder()
                .scheme("roblox")
                .authority("experiences")
                .appendPath("start")
                .appendQueryParameter(
                    "joinAttemptOrigin",
                    "RecentsWidget$widgetSizeType",
                )

        placeId?.let {
            uriBuilder.appendQueryParameter("placeId", it.toString())
        }

        val intent =
            Intent(Intent.ACTION_VIEW, uriBuilder.build()).apply {
                // Restricting the intent to this package makes only this app resolve the link.
                setPackage(context.packageName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

        // The request code is the place id converted to Int, or 0 for the generic launch.
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        return PendingIntent.getActivity(
            context,
            placeId?.toInt() ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Pushes the empty-state layout with a tap target that opens the app without a place.
     */
    private fun renderEmptyWidget(
        context: Context,
        config: WidgetSize,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        val emptyViews =
            RemoteViews(
                context.packageName,
                config.emptyLayoutId,
            )

        emptyViews.setOnClickPendingIntent(
            R.id.canvas_widget_launch_layout,
            buildLaunchIntent(
                context = context,
                placeId = null,
                widgetSizeType = config.typeName,
            ),
        )

        // Large and Medium share one empty layout, so the caption visibility is set here to tell
        // them apart. Small has its own layout and keeps that layout's default.
        when (config) {
            WidgetSize.Large -> {
                emptyViews.setViewVisibility(
                    R.id.recently_played_game_item_text,
                    View.VISIBLE,
                )
            }

            WidgetSize.Medium -> {
                emptyViews.setViewVisibility(
                    R.id.recently_played_game_item_text,
                    View.GONE,
                )
            }

            WidgetSize.Small -> Unit
        }

        appWidgetManager.updateAppWidget(appWidgetId, emptyViews)
    }

    /**
     * Fills the grid on the Default dispatcher and returns the same RemoteViews it was given. The
     * caller sends the views, so an exception here leaves the widget as it was.
     */
    private suspend fun renderMedLargeLayout(
        context: Context,
        remoteViews: RemoteViews,
        config: WidgetSize,
        jsonArray: JSONArray,
    ): RemoteViews =
        withContext(Dispatchers.Default) {
            // Clearing first keeps a repeated update from appending a second set of items to the
            // grid.
            remoteViews.removeAllViews(R.id.recently_played_grid_layout)
            // Example: 20 cached entries on Medium give 4 items, and 3 entries on Large give 3. An
            // empty array leaves the grid empty.
            val itemCount = minOf(jsonArray.length(), config.totalItems)

            repeat(itemCount) { index ->
                val experience = jsonArray.getJSONObject(index)
                val placeId = experience.optLong("placeId")
                val name = experience.optString("name")
                val thumbnailUrl = experience.optString("thumbnailUrl")
                val rating = experience.optString("rating")

                // Thumbnails are fetched one after another. Any miss throws out of repeat, and the
                // items added before it are discarded along with the views.
                val bitmap = fetchThumbnail(context, placeId, thumbnailUrl)
                val itemViews = RemoteViews(context.packageName, config.itemLayoutId)
                itemViews.setTextViewText(R.id.recently_played_game_title_text, name)
                itemViews.setImageViewBitmap(R.id.recently_played_image_container, bitmap)
                itemViews.setTextViewText(
                    R.id.recently_played_rating_text,
                    context.getString(R.string.recently_played_rating_format, rating),
                )

                itemViews.setOnClickPendingIntent(
                    R.id.recently_played_game_item,
                    buildLaunchIntent(
                        context = context,
                        placeId = placeId,
                        widgetSizeType = config.typeName,
                    ),
                )
                remoteViews.addView(R.id.recently_played_grid_layout, itemViews)
            }

            // Taps outside any item open the app without a place id.
            remoteViews.setOnClickPendingIntent(
                R.id.recently_played_widget_root_container,
                buildLaunchIntent(
                    context = context,
                    placeId = null,
                    widgetSizeType = config.typeName,
                ),
            )

            remoteViews
        }

    /**
     * Writes the single entry's title, unrounded thumbnail and click intent into the given views;
     * the caller pushes them.
     */
    private suspend fun renderSmallLayout(
        experience: JSONObject,
        context: Context,
        remoteViews: RemoteViews,
        widgetSizeType: String,
    ) {
        val placeId = experience.optLong("placeId")
        val thumbnailUrl = experience.optString("thumbnailUrl")
        val name = experience.optString("name")
        val bitmap = fetchThumbnail(context, placeId, thumbnailUrl, false)

        remoteViews.setTextViewText(R.id.recently_played_game_title_text, name)
        remoteViews.setImageViewBitmap(R.id.recently_played_image_container, bitmap)
        remoteViews.setOnClickPendingIntent(
            R.id.recently_played_game_item,
            buildLaunchIntent(
                context = context,
                placeId = placeId,
                widgetSizeType = widgetSizeType,
            ),
        )
    }

    /**
     * Parses the cached string. A malformed string throws JSONException out of the JSONArray
     * constructor, and updateRecentlyPlayedWidget does not recover from that.
     */
    private suspend fun renderRecentlyPlayed(
        recentlyPlayedData: String,
        context: Context,
        config: WidgetSize,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        val remoteViews = RemoteViews(context.packageName, config.layoutId)
        val jsonArray = JSONArray(recentlyPlayedData)

        if (config is WidgetSize.Small) {
            // An empty array has no first game, so the Small widget shows its empty state.
            if (jsonArray.length() == 0) return renderEmptyWidget(context, config, appWidgetManager, appWidgetId)
            val experience = jsonArray.getJSONObject(0)
            renderSmallLayout(
                experience = experience,
                context = context,
                remoteViews = remoteViews,
                widgetSizeType = config.typeName,
            )
        } else {
            // Medium and Large still push an empty array, which shows an empty grid rather than
            // the empty layout.
            renderMedLargeLayout(
                context = context,
                remoteViews = remoteViews,
                config = config,
                jsonArray = jsonArray,
            )
        }
        // Reached only when rendering finished, so a failed render never pushes half-filled views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * Reads the cache and renders it inside a Result chain. Errors thrown inside either recover
     * lambda are not caught and leave this function as exceptions.
     */
    suspend fun updateRecentlyPlayedWidget(
        appWidgetManager: AppWidgetManager,
        context: Context,
        appWidgetId: Int,
        config: WidgetSize,
    ) {
        // Only IOException from the cache read is logged and turned into null, which leads to the
        // empty widget. Any other read failure is rethrown.
        RecentlyPlayedCache()
            .read(context)
            .recover { e ->
                if (e !is IOException) throw e
                AppLog.error(
                    "RecentlyPlayedWidgetUpdater",
                    "Failed to read recently played data cache",
                    e,
                )
                null
            }.mapCatching { cachedRecentlyPlayedData ->
                if (!cachedRecentlyPlayedData.isNullOrEmpty()) {
                    renderRecentlyPlayed(cachedRecentlyPlayedData, context, config, appWidgetManager, appWidgetId)
                } else {
                    renderEmptyWidget(context, config, appWidgetManager, appWidgetId)
                }
            }.recover { e ->
                if (e !is HttpException) throw e
                AppLog.error(
                    "RecentlyPlayedWidgetUpdater",
                    "Failed to load widget thumbnail from cache. Fallback to empty state",
                    e,
                )
                renderEmptyWidget(context, config, appWidgetManager, appWidgetId)
            }
    }

    /**
     * Per-size layout ids, grid capacity and the suffix used in the deep-link origin.
     */
    sealed class WidgetSize(
        val layoutId: Int,
        val itemLayoutId: Int,
        val emptyLayoutId: Int,
        val totalItems: Int,
        val typeName: String,
    ) {
        /**
         * Large fills up to 12 grid items.
         */
        data object Large :
            WidgetSize(
                layoutId = R.layout.recently_played_widget_layout,
                itemLayoutId = R.layout.recently_played_widget_game_item,
                emptyLayoutId = R.layout.recently_played_widget_empty_layout,
                totalItems = 12,
                typeName = "Large",
            )

        /**
         * Medium fills up to 4 items and shares Large's empty layout.
         */
        data object Medium :
            WidgetSize(
                layoutId = R.layout.recently_played_widget_layout_medium,
                itemLayoutId = R.layout.recently_played_widget_game_item_medium,
                emptyLayoutId = R.layout.recently_played_widget_empty_layout,
                totalItems = 4,
                typeName = "Medium",
            )

        /**
         * Small uses the same layout for both ids, because renderSmallLayout writes straight into
         * the root views and never inflates an item layout.
         */
        data object Small :
            WidgetSize(
                layoutId = R.layout.recently_played_widget_layout_small,
                itemLayoutId = R.layout.recently_played_widget_layout_small,
                emptyLayoutId = R.layout.recently_played_widget_empty_layout_small,
                totalItems = 1,
                typeName = "Small",
            )
    }
}
