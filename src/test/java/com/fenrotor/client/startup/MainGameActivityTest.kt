/*
 * Drives MainGameActivity under Robolectric and checks it through three channels: stdout lines
 * that start with "engine: ", Android log tags, and the shadowed dialogs, toasts and started
 * activities. Each test launches through launch(), which builds and sets up the activity and then
 * polls until NativeSettingsStore holds settings again, since captureEngine empties it before
 * every test. Output capture starts in captureEngine and ends in reset, which also turns every
 * listed flag off so a flag set in one test cannot carry into the next. The class is open so a
 * subclass can reuse launch, waitFor, engine and stdout.
 */
package com.fenrotor.client.startup

import android.content.DialogInterface.*
import android.content.Intent
import android.content.pm.ActivityInfo.*
import android.graphics.Typeface
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.AppServices
import app.R
import com.fenrotor.client.flags.FlagValue
import com.fenrotor.client.startup.StartedForEnum.*
import com.fenrotor.protocols.systemdialog.PlatformSystemDialogHandler
import com.fenrotor.universalapp.systemtheme.SystemThemeProtocol
import common.NativeSettingsStore
import flags.EngineFlags
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import runtime.AssetUnpacker
import runtime.InputAndConfigHandler

@RunWith(RobolectricTestRunner::class)
open class MainGameActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects everything printed to System.out while a test runs; engine() reads it back in print
     * order, so list indexes follow the order of the engine calls.
     */
    private val out = ByteArrayOutputStream()
    /**
     * Taken when the instance is built, before captureEngine redirects System.out, so reset can
     * restore it and subclasses can still print to the console.
     */
    protected val stdout: PrintStream = System.out
    /**
     * Every flag a test may turn on. reset turns each one off after the test, so a flag set by a
     * test but left out of this list would not be reset here.
     */
    private val flags = EngineFlags.run { listOf(PLATFORM_EMERGENCY_CHECK, GAME_ACTIVITY_TOAST, TRACK_NOTIFICATION_SETTINGS, DEVICE_CHECK, STORAGE_MIGRATION, MODERN_LAUNCHER) }
    /**
     * The text that both the failure dialog and the VR toast must show in engineInitFailure.
     */
    private val error = "Something went wrong. Please try again."

    @Before
    fun captureEngine() {
        System.setOut(PrintStream(out, true))
        // Empties the settings so launch() can detect, when they become non-empty again, that the
        // activity has loaded them.
        NativeSettingsStore.store(emptyMap())
    }

    @After
    fun reset() {
        System.setOut(stdout)
        flags.forEach { flag(it, false) }
    }

    /**
     * The cast fails the test when the name is unknown or does not name a boolean flag.
     */
    private fun flag(name: String, on: Boolean) = (EngineFlags.get().findFlag(name) as FlagValue.BooleanFlagValue).set(on)
    /**
     * Drops all other output, so size and index checks count engine calls only.
     */
    protected fun engine() = out.toString().lines().filter { it.startsWith("engine: ") }
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * Runs every task queued on the paused main looper. Dialogs, clicks and posted work take
     * effect only after this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun prefs(name: String) = app.getSharedPreferences(name, 0).edit()
    /**
     * Fails if no dialog has been shown or if the latest one is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Drains the main looper after the click so the button's handler has run before the next
     * assertion.
     */
    private fun click(button: Int) = dialog().getButton(button).performClick().also { idle() }
    /**
     * True only when the view and all its ancestors are visible. The !! fails when the id is not
     * in the layout.
     */
    private fun MainGameActivity.shows(id: Int) = findViewById<View>(id)!!.isShown

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms between checks.
     * Background work therefore gets about five seconds, plus the time each idle takes, before the
     * test fails.
     */
    protected fun waitFor(condition: () -> Boolean) {
        repeat(500) { idle(); if (condition()) return; Thread.sleep(10) }
        fail("timed out")
    }

    /** From the launcher by default; waits for the shipped settings. */
    protected fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
        Robolectric.buildActivity(MainGameActivity::class.java, intent.setClass(app, MainGameActivity::class.java))
            .setup().also { waitFor { NativeSettingsStore.settings().isNotEmpty() } }
    /**
     * Builds the activity's own start intent for the given reason. launch() then sets its target
     * class again.
     */
    private fun intent(reason: StartedForEnum) = MainGameActivity.newIntent(app, reason)

    @Test
    fun launchShowsLoadingScreen() {
        // An Arabic user locale is expected to make the layout right-to-left and to give the
        // keyboard a typeface other than the default.
        prefs("locale").putString("user_locale", "ar").commit()
        val game = launch().get()
        assertTrue(game.shows(R.id.loading_layout) && game.shows(R.id.loading_progress_view))
        assertNotEquals(Typeface.DEFAULT, game.getNativeHelper().keyboard!!.typeface)
        assertEquals(View.LAYOUT_DIRECTION_RTL, game.resources.configuration.layoutDirection)
        game.onBackPressedDispatcher.onBackPressed()
        // Exactly two engine calls are expected: the asset path set during launch, then the back
        // press passed to the engine.
        assertEquals(listOf("engine: nativeSetAssetPath(${AssetUnpacker.getAssetPath()})", "engine: nativeHandleBackPressed()"), engine())
    }

    @Test
    fun bootstrapInitsEngineOnce() {
        // With the emergency check on, the emergency dialog is expected to hold back engine setup
        // until it is dismissed.
        flag(EngineFlags.PLATFORM_EMERGENCY_CHECK, true)
        val game = launch().get()
        PlatformSystemDialogHandler.showEmergency("Down")
        game.bootstrapTheApp()
        waitFor { logs("MainGameActivity").any { it.contains("check for platform emergency") } }
        // The fixed sleep gives background bootstrap work time to print before the count is taken.
        // While the dialog is open, only the launch's asset-path line may be present.
        Thread.sleep(200)
        assertTrue(File(AssetUnpacker.getAssetPath(), "SourceSansPro-Regular.ttf").isFile && engine().size == 1)
        click(BUTTON_POSITIVE)
        game.setInitParamsForEngine()
        // After the dismissal, setInitParamsForEngine adds two calls: device info, then the init
        // parameters that carry the base URL.
        assertTrue(engine().size == 3 && engine()[1].contains("DeviceInfo(maker=") && engine()[2].contains("baseUrl=https://www.example.com/"))
        flag(EngineFlags.PLATFORM_EMERGENCY_CHECK, false)
        // A second activity, with the check off, runs bootstrap straight through. Its asset path
        // plus the same two calls take the count from 3 to 6.
        launch().get().bootstrapTheApp()
        waitFor { engine().size == 6 }
    }

    @Test
    fun launchReason() {
        val game = launch().get()
        // Both a missing extra and a value that names no StartedForEnum constant fall back to
        // SYSTEM.
        assertEquals(SYSTEM, game.startedForFromIntent(Intent()))
        assertEquals(SYSTEM, game.startedForFromIntent(Intent().putExtra("STARTED_FOR_INTENT_KEY", "x")))
        // A push launch passes its link extra on as the url extra of the next activity it starts.
        val push = launch(intent(LOADED_FROM_PUSH_NOTIFICATION).putExtra("link", "https://n"))
        assertEquals("https://n", shadowOf(push.get()).nextStartedActivity.getStringExtra("url"))
        // newIntent on the live activity goes through onNewIntent, which logs the new reason.
        push.newIntent(intent(PROTOCOL_LAUNCH))
        assertTrue(logs("MainGameActivity").contains("onNewIntent: Started for: PROTOCOL_LAUNCH"))
    }

    @Test
    fun engineInitFailure() {
        val controller = launch()
        val game = controller.get()
        game.onEngineInitFailed()
        // The failure hides the progress view and shows the retry dialog with the shared error
        // text.
        assertTrue(!game.shows(R.id.loading_progress_view) && dialogText() == error)
        click(BUTTON_POSITIVE)
        // Retrying marks startup as pending again, shows the progress view again and asks the
        // engine to retry init.
        assertTrue(StartupState.isPending() && game.shows(R.id.loading_progress_view))
        assertEquals("engine: nativeRetryInit()", engine().last())
        controller.pause()
        game.onEngineInitFailed()
        // While paused, a new failure shows no dialog. dialog() still returns the earlier one, so
        // the check is that it is no longer showing.
        assertFalse(dialog().isShowing)
        // On a VR headset the failure shows a toast and finishes the activity instead of showing a
        // dialog. The orientation requested just before is reset to unspecified.
        RuntimeEnvironment.setQualifiers("+vrheadset")
        val vr = launch().get()
        vr.requestOrientationAsDefault()
        vr.onEngineInitFailed()
        assertTrue(ShadowToast.getTextOfLatestToast() == error && vr.isFinishing && vr.requestedOrientation == SCREEN_ORIENTATION_UNSPECIFIED)
    }

    @Test
    fun messages() {
        val controller = launch()
        val game = controller.get()
        game.showMessage("Hello")
        assertEquals("Hello", dialogText())
        game.showMessageResource(R.string.ok)
        controller.destroy()
        // Once the activity is destroyed, showMessage has no effect, so the latest dialog still
        // holds the OK resource text.
        game.showMessage("Late")
        assertEquals("OK", dialogText())
    }

    @Test
    fun leavePrompt() {
        val game = launch().get()
        game.showLeaveAppPrompt()
        // Negative keeps the game running; positive finishes it.
        click(BUTTON_NEGATIVE)
        assertFalse(game.isFinishing)
        game.showLeaveAppPrompt()
        click(BUTTON_POSITIVE)
        assertTrue(game.isFinishing)
    }

    @Test
    fun purchases() {
        val game = launch(intent(PROTOCOL_LAUNCH)).get()
        game.promptNativePurchase(7, "gems")
        game.promptNativePurchaseWithPayload(7, "coins", "p1")
        idle()
        // Both purchases are refused, and the unpaid toast is the last one shown.
        assertEquals(app.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast())
        prefs("session").putLong("user_id", 9).commit()
        launch(intent(PROTOCOL_LAUNCH))
        // Pending purchases are queried with user id 0 when no session is stored, and with the
        // stored id, 9, on the next protocol launch. The two purchase attempts fall between these
        // two queries.
        assertEquals(listOf("pending(0): none", "purchase(7, gems, null): unpaid", "purchase(7, coins, p1): unpaid", "pending(9): none"), logs("BillingStore"))
    }

    @Test
    fun webScreen() {
        val game = launch().get()
        game.openWebActivity("https://h", "Help")
        val web = shadowOf(game).nextStartedActivity
        // Joins class name, title and url into one string so a single assertion checks all three.
        assertEquals("app.WebActivity Help https://h", "${web.component!!.className} ${web.getStringExtra("title")} ${web.getStringExtra("url")}")
    }

    @Test
    fun orientation() {
        val game = launch().get()
        game.requestOrientationAsDefault()
        // Sensor landscape is the default; a portrait setting switches to sensor portrait.
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
        NativeSettingsStore.store(mapOf("portrait" to "true"))
        game.requestOrientationAsDefault()
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.requestedOrientation)
        NativeSettingsStore.store(mapOf("customOrientation" to "true"))
        game.requestOrientationAsDefault()
        // With customOrientation stored, the orientation stays sensor portrait as well.
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.requestedOrientation)
    }

    @Test
    fun keysAndConfiguration() {
        val controller = launch()
        val game = controller.get()
        // A gamepad button is consumed on both key down and key up; a letter key is not.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, KeyEvent(0, KeyEvent.KEYCODE_BUTTON_A)) && game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, KeyEvent(1, KeyEvent.KEYCODE_BUTTON_A)))
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(0, KeyEvent.KEYCODE_A)))
        RuntimeEnvironment.setQualifiers("+land-night")
        controller.configurationChange(app.resources.configuration)
        // A landscape night configuration reaches InputAndConfigHandler (2 is
        // Configuration.ORIENTATION_LANDSCAPE), sets the dark theme and sends device info to the
        // engine again as the second engine line.
        assertTrue(InputAndConfigHandler.configuration!!.orientation == 2 && SystemThemeProtocol.isDark && engine()[1].contains("DeviceInfo"))
        NativeSettingsStore.store(emptyMap())
        controller.configurationChange(app.resources.configuration)
        // With the settings emptied, a further change sends nothing, so the count stays at 2.
        assertEquals(2, engine().size)
    }

    @Test
    fun surfaceCookiesAndStop() {
        val game = launch().get()
        val helper = game.getNativeHelper()
        val holder = shadowOf(helper.surfaceView!!).fakeSurfaceHolder
        // Runs the surface callbacks by hand through the fake holder. The controller's ready flag
        // follows surface creation and destruction.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(helper.surfaceController!!.ready)
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertFalse(helper.surfaceController!!.ready)
        game.syncCookiesFromEngine()
        // Syncing cookies flushes them and leaves startup not pending; requestStopGame then marks
        // it pending.
        assertEquals(listOf("cookies flushed"), logs("GameShutdown"))
        assertFalse(StartupState.isPending())
        game.requestStopGame()
        assertTrue(StartupState.isPending())
    }

    @Test
    fun onCreateFlags() {
        prefs("session").putLong("user_id", 42).commit()
        prefs("LOCAL_STORAGE_SHARED_PREFS").putString("volume", "3").commit()
        launch()
        // With every flag off, onCreate sends no analytics, starts no device check and shows no
        // toast.
        assertTrue(logs("AnalyticsEvents").isEmpty() && logs("DeviceCheckService").isEmpty() && ShadowToast.getLatestToast() == null)
        flags.forEach { flag(it, true) }
        launch()
        // With all flags on, a second launch sends exactly one notification-settings foreground
        // event that carries the stored user id.
        assertTrue(logs("AnalyticsEvents").single().matches(Regex("androidNotificationsSettings/onAppForeground .*recipient_user_id=42.*")))
        assertEquals("Using GameActivity (for QA)", ShadowToast.getTextOfLatestToast())
        // The local storage prefs are expected to be written into shared_storage.properties, and
        // one device check is started.
        assertTrue(File(app.applicationInfo.dataDir, "shared_storage.properties").readText().contains("volume=3"))
        assertEquals(1, logs("DeviceCheckService").size)
    }

    @Test
    fun permissionsAndDestroy() {
        flag(EngineFlags.PLATFORM_EMERGENCY_CHECK, true)
        val controller = launch()
        val game = controller.get()
        // A grant result of 0 is PERMISSION_GRANTED, and it is passed on to the app's permission
        // handler.
        game.onRequestPermissionsResult(1, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        assertTrue(AppServices.getPermissionHandler().isGranted("android.permission.CAMERA"))
        game.bootstrapTheApp()
        // With the emergency check on, bootstrap shows the web overlay. Tearing the activity down
        // hides the overlay and detaches the emergency observer.
        waitFor { game.shows(R.id.web_overlay_layout) }
        controller.pause().stop().destroy()
        assertEquals(View.GONE, game.findViewById<View>(R.id.web_overlay_layout)!!.visibility)
        assertTrue(logs("MainGameActivity").contains("Detach platform emergency observer."))
    }
}
