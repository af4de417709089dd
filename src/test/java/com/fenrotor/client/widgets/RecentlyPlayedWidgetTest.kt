/*
 * Tests the recently played home-screen widget under Robolectric. A worker stores the game list it
 * is given and caches thumbnails, and the widget provider draws Small, Medium or Large layouts
 * from what is stored. Thumbnails come from a local HTTP server that returns one 8×8 PNG for every
 * path, and a 404 for any path that contains "missing". Widgets are placed through the shadowed
 * AppWidgetManager, and tests poll the main looper until the provider has redrawn them or the
 * unique work has finished.
 */
package com.fenrotor.client.widgets

import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.R
import cache.RecentlyPlayedCache
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RecentlyPlayedWidgetTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    /**
     * One small PNG, encoded once with ImageIO; every thumbnail request gets these same bytes.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Port 0 lets the system choose a free port; games() reads it back from server.address so the
     * URLs match.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val found = !exchange.requestURI.path.contains("missing")
            // A length of -1 sends the 404 with no body; 200 announces the exact PNG size.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            if (found) exchange.responseBody.write(png)
            exchange.close()
        }
        start()
    }

    /** Each test has a new Application: WorkManager and coil are set up anew from it. */
    @OptIn(DelicateCoilApi::class)
    @Before
    fun freshSingletons() {
        WorkManagerImpl.setDelegate(null)
        // sDefaultInstance is private, so it is cleared by reflection. Without this,
        // WorkManager.getInstance would keep the instance built for the previous test's
        // Application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        SingletonImageLoader.reset()
        // Clears the disk cache so thumbnails cached in an earlier test cannot satisfy this one.
        SingletonImageLoader.get(context).diskCache?.clear()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * For example, games(2) gives placeIds 1 and 2 with ratings "91" and "92" and thumbnails at
     * /1.png and /2.png. A path of "missing/" turns every download into a 404.
     */
    private fun games(count: Int, path: String = "") = (1..count).joinToString(",", "[", "]") {
        """{"placeId":$it,"name":"Game $it","rating":"9$it","thumbnailUrl":"http://127.0.0.1:${server.address.port}/$path$it.png"}"""
    }

    /**
     * Polls for up to 30 seconds, draining the main looper between checks so redraws posted there
     * get to run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns once the unique work has finished. Having no work under that name also ends the
     * wait, and then the result is null.
     */
    private fun runWork(): WorkInfo? {
        val workManager = WorkManager.getInstance(context)
        var info: WorkInfo? = null
        waitFor {
            info = workManager.getWorkInfosForUniqueWork("RecentlyPlayedUpdateWork").get().singleOrNull()
            info?.state?.isFinished ?: true
        }
        return info
    }

    /**
     * Sets only the minimum width and height, which are the options resolveWidgetSize reads.
     */
    private fun options(widthDp: Int, heightDp: Int) = Bundle().apply {
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
    }

    /** Places a widget, which the provider draws as Small, then resizes it as the home screen does. */
    private fun placeWidget(widthDp: Int, heightDp: Int): Int {
        // The provider's first drawing is Small, so it replaces this Large placeholder.
        val id = shadowOf(manager).createWidget(RecentlyPlayedWidgetProvider::class.java, R.layout.recently_played_widget_layout)
        // The placeholder layout's root carries this id, so the wait ends once the provider's own
        // drawing has replaced it.
        waitFor { widgetView(id).id != R.id.recently_played_widget_root_container }
        // A size that resolves to Small needs no resize, because the first drawing already is
        // Small. A resize there would bring no new view, and the wait below would time out.
        if (RecentlyPlayedWidgetUpdater.resolveWidgetSize(context, options(widthDp, heightDp)) == RecentlyPlayedWidgetUpdater.WidgetSize.Small) return id
        val before = widgetView(id)
        // The home screen's resize reaches the provider's onAppWidgetOptionsChanged.
        manager.updateAppWidgetOptions(id, options(widthDp, heightDp))
        // Uses an identity check: the redraw is detected by a new view object, not by changed
        // content.
        waitFor { widgetView(id) !== before }
        return id
    }

    private fun widgetView(id: Int) = shadowOf(manager).getViewFor(id)

    /**
     * One direct grid child per game drawn.
     */
    private fun items(id: Int) = widgetView(id).requireViewById<ViewGroup>(R.id.recently_played_grid_layout).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    /**
     * Each click must start an activity in this app's package. The deep link in its data names the
     * widget size and, for a game item, its placeId.
     */
    private fun clickedLink(view: View): String {
        view.performClick()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(context.packageName, started.`package`)
        return started.dataString!!
    }

    @Test
    fun workStoresListCachesThumbnailsAndRedrawsWidgets() {
        val large = placeWidget(400, 400)
        RecentlyPlayedWidgetUpdateWorker.enqueueWork(context, games(2))
        assertEquals(WorkInfo.State.SUCCEEDED, runWork()?.state)
        // The worker stores the JSON exactly as it was given.
        assertEquals(games(2), RecentlyPlayedCache().read(context).getOrNull())

        val item = items(large)[1]
        assertEquals("Game 2", item.requireViewById<TextView>(R.id.recently_played_game_title_text).text.toString())
        // The stored rating "92" is shown as "92% rating".
        assertEquals("92% rating", item.requireViewById<TextView>(R.id.recently_played_rating_text).text.toString())
        assertNotNull((item.requireViewById<ImageView>(R.id.recently_played_image_container).drawable as BitmapDrawable).bitmap)
        // An item links with its placeId; the widget's root links without one.
        assertTrue(clickedLink(item).endsWith("?joinAttemptOrigin=RecentsWidgetLarge&placeId=2"))
        assertTrue(clickedLink(widgetView(large)).endsWith("?joinAttemptOrigin=RecentsWidgetLarge"))

        // A newly placed widget is drawn from what is stored.
        val small = placeWidget(100, 100)
        assertEquals("Game 1", widgetView(small).requireViewById<TextView>(R.id.recently_played_game_title_text).text.toString())
        assertTrue(clickedLink(widgetView(small)).endsWith("?joinAttemptOrigin=RecentsWidgetSmall&placeId=1"))
    }

    @Test
    fun itemCountFollowsWidgetSize() {
        RecentlyPlayedWidgetUpdateWorker.enqueueWork(context, games(5))
        runWork()
        // Five games are stored: a Large widget shows all five, and a Medium one shows four.
        assertEquals(5, items(placeWidget(400, 400)).size)
        assertEquals(4, items(placeWidget(400, 100)).size)
    }

    @Test
    fun sizeComesFromThresholds() {
        // The thresholds are dimensions in pixels, converted here to dp.
        val density = context.resources.displayMetrics.density
        val widthDp = (context.resources.getDimension(R.dimen.recently_played_widget_width_threshold) / density).toInt()
        val heightDp = (context.resources.getDimension(R.dimen.recently_played_widget_height_threshold) / density).toInt()
        fun size(w: Int, h: Int) = RecentlyPlayedWidgetUpdater.resolveWidgetSize(context, options(w, h))
        // A widget must be strictly wider than the width threshold to leave Small, and strictly
        // taller as well to be Large. For example, one dp over on width alone gives Medium, and a
        // Bundle with no options gives Small.
        assertEquals(RecentlyPlayedWidgetUpdater.WidgetSize.Large, size(widthDp + 1, heightDp + 1))
        assertEquals(RecentlyPlayedWidgetUpdater.WidgetSize.Medium, size(widthDp + 1, heightDp))
        assertEquals(RecentlyPlayedWidgetUpdater.WidgetSize.Small, size(widthDp, heightDp + 1))
        assertEquals(RecentlyPlayedWidgetUpdater.WidgetSize.Small, RecentlyPlayedWidgetUpdater.resolveWidgetSize(context, Bundle.EMPTY))
    }

    @Test
    fun noStoredListOrMissingThumbnailDrawsEmptyState() {
        val text = { id: Int -> widgetView(id).requireViewById<View>(R.id.recently_played_game_item_text) }
        // With nothing stored, Large shows the empty-state text and Medium hides it. Small falls
        // back to the launch layout, which links without a placeId.
        assertEquals(View.VISIBLE, text(placeWidget(400, 400)).visibility)
        assertEquals(View.GONE, text(placeWidget(400, 100)).visibility)
        val small = placeWidget(100, 100)
        assertNotNull(widgetView(small).findViewById(R.id.canvas_widget_launch_layout))
        assertTrue(clickedLink(widgetView(small)).endsWith("?joinAttemptOrigin=RecentsWidgetSmall"))

        // A thumbnail that was never cached.
        RecentlyPlayedCache().saveWidgetData(context, games(1))
        // A stored game whose thumbnail was never cached still gives a Large drawing with the text
        // view present.
        assertNotNull(text(placeWidget(400, 400)))
    }

    @Test
    fun emptyStoredListDrawsEmptyStateButUnreadableListIsNotHidden() {
        RecentlyPlayedCache().saveWidgetData(context, "[]")
        // An empty array draws the Small empty state.
        assertNotNull(widgetView(placeWidget(100, 100)).findViewById(R.id.canvas_widget_launch_layout))
        RecentlyPlayedCache().saveWidgetData(context, "[")
        // A malformed list makes updateRecentlyPlayedWidget throw JSONException to its caller
        // instead of drawing the empty state.
        assertThrows(JSONException::class.java) {
            runBlocking {
                RecentlyPlayedWidgetUpdater.updateRecentlyPlayedWidget(manager, context, 1, RecentlyPlayedWidgetUpdater.WidgetSize.Small)
            }
        }
    }

    @Test
    fun failedDownloadIsOnlyLogged() {
        RecentlyPlayedWidgetUpdateWorker.enqueueWork(context, games(2, path = "missing/"))
        // Both thumbnails return 404, yet the work still succeeds, and each failure is logged
        // once.
        assertEquals(WorkInfo.State.SUCCEEDED, runWork()?.state)
        assertEquals(2, ShadowLog.getLogsForTag("RecentlyPlayedWidgetUpdateWorker").count { it.msg.startsWith("Failed to cache thumbnail") })
    }

    @Test
    fun oversizedDataIsNotQueued() {
        // The payload is 10240 x's plus two brackets, so it is over 10 KB. enqueueWork only logs
        // and queues nothing, so runWork returns null.
        RecentlyPlayedWidgetUpdateWorker.enqueueWork(context, "[" + "x".repeat(10 * 1024) + "]")
        assertEquals(null, runWork())
        assertTrue(ShadowLog.getLogsForTag("RecentlyPlayedWidgetUpdateWorker").single().msg.contains("exceeds 10KB limit"))
    }

    @Test
    fun workWithoutInputOrStorageFails() {
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(RecentlyPlayedWidgetUpdateWorker::class.java).build()
        workManager.enqueueUniqueWork("RecentlyPlayedUpdateWork", androidx.work.ExistingWorkPolicy.REPLACE, request)
        // Work with no input data and nothing stored fails.
        assertEquals(WorkInfo.State.FAILED, runWork()?.state)

        // A directory at the storage file's path makes the store step fail, so the work fails even
        // with valid input.
        File(context.filesDir, "recently_played_widget.json").mkdirs()
        RecentlyPlayedWidgetUpdateWorker.enqueueWork(context, games(2))
        assertEquals(WorkInfo.State.FAILED, runWork()?.state)
    }
}
