package com.fenrotor.client.startup

import android.Manifest
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.AppServices
import app.R
import app.WebActivity
import com.fenrotor.client.flags.FlagValue
import com.fenrotor.protocols.systemdialog.PlatformSystemDialogHandler
import com.fenrotor.universalapp.systemtheme.SystemThemeProtocol
import common.NativeSettingsStore
import flags.EngineFlags
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import runtime.AssetUnpacker
import runtime.InputAndConfigHandler

@RunWith(RobolectricTestRunner::class)
class MainGameActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val out = ByteArrayOutputStream()
    private val stdout = System.out
    private val flags = listOf(EngineFlags.PLATFORM_EMERGENCY_CHECK, EngineFlags.GAME_ACTIVITY_TOAST, EngineFlags.TRACK_NOTIFICATION_SETTINGS, EngineFlags.DEVICE_CHECK, EngineFlags.STORAGE_MIGRATION)

    @Before
    fun captureEngine() {
        System.setOut(PrintStream(out, true))
        NativeSettingsStore.store(emptyMap())
    }

    @After
    fun reset() {
        System.setOut(stdout)
        flags.forEach { flag(it, false) }
    }

    private fun flag(name: String, on: Boolean) = (EngineFlags.get().findFlag(name) as FlagValue.BooleanFlagValue).set(on)
    private fun engine() = out.toString().lines().filter { it.startsWith("engine: ") }
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun prefs(name: String) = app.getSharedPreferences(name, 0).edit()

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) { idle(); if (condition()) return; Thread.sleep(10) }
        throw AssertionError("timed out: $out " + ShadowLog.getLogs().takeLast(15).map { it.tag + " " + it.msg + " " + it.throwable })
    }

    /** Launches as Android does, and waits for the shipped settings. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).setClass(app, MainGameActivity::class.java)) =
        Robolectric.buildActivity(MainGameActivity::class.java, intent).setup().also { waitFor { NativeSettingsStore.settings().isNotEmpty() } }

    private fun settings(key: String, value: String) = NativeSettingsStore.store(NativeSettingsStore.settings() + (key to value))
    private fun MainGameActivity.shown(id: Int) = findViewById<View>(id)!!.visibility
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?
    private fun dialogText() = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun launchShowsLoadingScreenOverSurfaceInUserLocale() {
        prefs("locale").putString("user_locale", "ar").commit()
        val activity = launch().get()
        assertEquals(View.VISIBLE, activity.shown(R.id.loading_layout))
        assertEquals(View.VISIBLE, activity.shown(R.id.loading_progress_view))
        assertEquals(0, (activity.getNativeHelper().surfaceView!!.parent as android.view.ViewGroup).indexOfChild(activity.getNativeHelper().surfaceView))
        assertNotEquals(Typeface.DEFAULT, activity.getNativeHelper().keyboard!!.typeface)
        assertEquals("ar", activity.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.resources.configuration.layoutDirection)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("engine: nativeSetAssetPath(${AssetUnpacker.getAssetPath()})", "engine: nativeHandleBackPressed()"), engine())
    }

    @Test
    fun bootstrapUnpacksAssetsAndInitsEngineOnce() {
        val activity = launch().get()
        activity.bootstrapTheApp()
        waitFor { engine().size == 3 }
        assertTrue(File(AssetUnpacker.getAssetPath(), "SourceSansPro-Regular.ttf").isFile)
        assertTrue(engine()[1], engine()[1].startsWith("engine: nativeSetDeviceInfo(DeviceInfo(maker="))
        assertTrue(engine()[2], engine()[2].contains("baseUrl=https://www.example.com/, userAgent=Fenrotor/1.0 Android"))
        activity.setInitParamsForEngine()
        assertEquals(3, engine().size)
        assertTrue(logs("MainGameActivity").contains("setInitParamsForEngine: already initialized"))
    }

    @Test
    fun emergencyHoldsEngineInitUntilDismissed() {
        flag(EngineFlags.PLATFORM_EMERGENCY_CHECK, true)
        val activity = launch().get()
        PlatformSystemDialogHandler.showEmergency("Maintenance")
        activity.bootstrapTheApp()
        waitFor { logs("MainGameActivity").any { it.contains("check for platform emergency") } }
        Thread.sleep(200)
        assertEquals(1, engine().size)
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        waitFor { engine().size == 3 }
    }

    @Test
    fun launchReasonFromIntent() {
        val activity = launch(MainGameActivity.newIntent(app, StartedForEnum.PROTOCOL_LAUNCH)).get()
        assertEquals(StartedForEnum.PROTOCOL_LAUNCH, activity.startedForFromIntent(activity.intent))
        assertEquals(StartedForEnum.SYSTEM, activity.startedForFromIntent(Intent()))
        assertEquals(StartedForEnum.SYSTEM, activity.startedForFromIntent(Intent().putExtra("STARTED_FOR_INTENT_KEY", "PROTOCOL_LAUNCH")))
        val push = MainGameActivity.newIntent(app, StartedForEnum.LOADED_FROM_PUSH_NOTIFICATION).putExtra("title", "News").putExtra("link", "https://example.com/n")
        val controller = launch(push)
        val web = shadowOf(controller.get()).nextStartedActivity
        assertEquals("https://example.com/n", web.getStringExtra("url"))
        controller.newIntent(MainGameActivity.newIntent(app, StartedForEnum.PROTOCOL_LAUNCH))
        assertTrue(logs("MainGameActivity").contains("onNewIntent: Started for: PROTOCOL_LAUNCH"))
    }

    @Test
    fun engineInitFailureOffersRetryWhileResumed() {
        val controller = launch()
        val activity = controller.get()
        activity.onEngineInitFailed()
        assertEquals(View.GONE, activity.shown(R.id.loading_progress_view))
        assertEquals(app.getString(R.string.genericError), dialogText())
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(StartupState.isPending())
        assertEquals(View.VISIBLE, activity.shown(R.id.loading_progress_view))
        assertEquals("engine: nativeRetryInit()", engine().last())
        dialog()!!.dismiss()
        controller.pause()
        activity.onEngineInitFailed()
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun vrDeviceShowsErrorAndClosesAndKeepsOrientation() {
        RuntimeEnvironment.setQualifiers("+vrheadset")
        val activity = launch().get()
        activity.requestOrientationAsDefault()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        activity.onEngineInitFailed()
        assertEquals(app.getString(R.string.genericError), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertNull(dialog())
    }

    @Test
    fun messagesShowUntilDestroyed() {
        val controller = launch()
        controller.get().showMessage("Hello")
        assertEquals("Hello", dialogText())
        controller.get().showMessageResource(R.string.leave_prompt)
        assertEquals(app.getString(R.string.leave_prompt), dialogText())
        val shown = dialog()
        controller.destroy()
        controller.get().showMessage("Late")
        assertEquals(shown, dialog())
    }

    @Test
    fun leavePromptLeavesOrKeepsGame() {
        val activity = launch().get()
        activity.showLeaveAppPrompt()
        dialog()!!.getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.showLeaveAppPrompt()
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchasesAskTheStoreAndTellTheUser() {
        val activity = launch(MainGameActivity.newIntent(app, StartedForEnum.PROTOCOL_LAUNCH)).get()
        activity.promptNativePurchase(7, "gems")
        activity.promptNativePurchaseWithPayload(7, "coins", "p1")
        idle()
        assertEquals(app.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast())
        prefs("session").putLong("user_id", 9).commit()
        launch(MainGameActivity.newIntent(app, StartedForEnum.PROTOCOL_LAUNCH))
        assertEquals(listOf("pendingPurchases userId=0: none", "purchase userId=7 productId=gems payload=null: unpaid",
            "purchase userId=7 productId=coins payload=p1: unpaid", "pendingPurchases userId=9: none"), logs("BillingStore"))
    }

    @Test
    fun openWebActivityStartsWebScreen() {
        val activity = launch().get()
        activity.openWebActivity("https://example.com/help", "Help")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("Help", started.getStringExtra("title"))
        assertEquals("https://example.com/help", started.getStringExtra("url"))
    }

    @Test
    fun orientationFollowsSettings() {
        val activity = launch().get()
        activity.requestOrientationAsDefault()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        settings("portrait", "true")
        activity.requestOrientationAsDefault()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        settings("customOrientation", "true")
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        activity.requestOrientationAsDefault()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
    }

    @Test
    fun keysAndConfigurationChanges() {
        val controller = launch()
        val activity = controller.get()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)))
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)))
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        RuntimeEnvironment.setQualifiers("+land-night")
        controller.configurationChange(app.resources.configuration)
        assertEquals(android.content.res.Configuration.ORIENTATION_LANDSCAPE, InputAndConfigHandler.configuration!!.orientation)
        assertTrue(SystemThemeProtocol.isDark)
        assertTrue(engine().last().startsWith("engine: nativeSetDeviceInfo("))
        settings("handleConfigurationChanges", "false")
        val count = engine().size
        controller.configurationChange(app.resources.configuration)
        assertEquals(count, engine().size)
    }

    @Test
    fun surfaceStateCookiesAndStop() {
        val activity = launch().get()
        val holder = shadowOf(activity.getNativeHelper().surfaceView!!).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(activity.getNativeHelper().surfaceController!!.ready)
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertFalse(activity.getNativeHelper().surfaceController!!.ready)
        activity.syncCookiesFromEngine()
        assertEquals(listOf("cookies flushed"), logs("GameShutdown"))
        assertFalse(StartupState.isPending())
        activity.requestStopGame()
        assertTrue(StartupState.isPending())
    }

    @Test
    fun onCreateFlagsOffAndOn() {
        prefs("session").putLong("user_id", 42).commit()
        prefs("LOCAL_STORAGE_SHARED_PREFS").putString("volume", "3").commit()
        launch()
        assertTrue(logs("AnalyticsEvents").isEmpty())
        assertEquals(0, ShadowToast.shownToastCount())
        flags.forEach { flag(it, true) }
        val activity = launch().get()
        assertTrue(logs("AnalyticsEvents").single().matches(Regex("androidNotificationsSettings/onAppForeground app_version=1.0, os_version=.*, recipient_user_id=42 immediate=true")))
        assertEquals("Using GameActivity (for QA)", ShadowToast.getTextOfLatestToast())
        assertTrue(File(app.applicationInfo.dataDir, "shared_storage.properties").readText().contains("volume=3"))
        assertEquals(listOf("start: would check the device for com.fenrotor.client"), logs("DeviceCheckService"))
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(AppServices.getInstance().getPermissionHandler().isGranted(Manifest.permission.CAMERA))
    }

    @Test
    fun destroyReleasesNotificationsAndObserver() {
        flag(EngineFlags.PLATFORM_EMERGENCY_CHECK, true)
        val controller = launch()
        controller.get().bootstrapTheApp()
        waitFor { engine().size == 3 }
        val overlay = controller.get().findViewById<View>(R.id.web_overlay_layout)!!
        assertEquals(View.VISIBLE, overlay.visibility)
        controller.pause().stop().destroy()
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(logs("MainGameActivity").contains("Detach platform emergency observer."))
    }
}
