/*
 * Hosts the game engine inside a GameActivity: it picks the locale, prepares flags and native
 * settings, inflates the loading, overlay and keyboard views, and hands the surface to the native
 * helper. Startup runs in stages. onCreate sets things up and inflates the views after
 * super.onCreate, bootstrapTheApp unpacks assets on a worker thread, and setInitParamsForEngine
 * then sends InitParams to native code once per activity instance. Retries go through stopGame and
 * then retryEngineInit. Native code reaches back through the @Keep methods, which move UI work
 * onto the main thread with runOnUiThread.
 */
package com.fenrotor.client.startup

import activity.addBackCallback
import activity.applyComponentSetup
import analytics.AnalyticsEvents
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.AppServices
import app.DeviceFlags
import app.R
import app.WebActivityLauncher
import com.google.androidgamesdk.GameActivity
import com.fenrotor.client.PlatformDialogHost
import com.fenrotor.client.RbxKeyboard
import com.fenrotor.client.components.LoadingBar
import com.fenrotor.client.datastructures.NameValuePair
import com.fenrotor.client.flags.FlagValue
import com.fenrotor.client.purchase.IAPPurchaseManager
import com.fenrotor.engine.jni.NativeGLInterface
import com.fenrotor.engine.jni.NativeSettingsInterface
import com.fenrotor.engine.jni.autovalue.InitParams
import com.fenrotor.protocols.systemdialog.PlatformSystemDialogHandler
import com.fenrotor.universalapp.logging.LoggingProtocol
import com.fenrotor.universalapp.systemtheme.SystemThemeProtocol
import common.DeviceCheck
import common.ErrorNotice
import common.NativeSettingsStore
import deps.ActivityDeps
import device.DeviceInfo
import emergency.EmergencyObserver
import flags.EngineFlags
import fonts.FontHelper
import gameview.GameShutdown
import gameview.SurfaceController
import gameview.WebOverlayController
import host.StartupHost
import instrumentation.lifecycle.ActivityLifecycleHooks
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import launcher.ModernLauncher
import launcher.SplashLauncher
import locale.LocaleRepository
import localization.LocaleUpdater
import logging.AppLog
import migration.MigrationGate
import notifications.NotificationController
import overlay.WebOverlayHelper
import purchases.PendingPurchaseGranter
import push.PushNotifications
import runtime.AssetUnpacker
import runtime.InputAndConfigHandler
import session.LoggedInSession
import session.UserSession
import storage.SharedStorageMigrator

/**
 * Acts as the startup host and receives the retry callbacks. Several of its lateinit views exist
 * only after addLoadingView has run in onCreate.
 */
class MainGameActivity : GameActivity(), StartupHost, StartupActions.StartupCallbacks {

    private lateinit var loadingView: LoadingBar
    private lateinit var splashScreen: View
    private lateinit var webOverlayView: View
    /**
     * Stays SYSTEM until handleStart reads the launch intent. onResume uses it to decide whether
     * pending purchases are granted for a protocol launch.
     */
    private var startedFor = StartedForEnum.SYSTEM

    /**
     * Built during field initialization, before onCreate, so anything it reads from the activity
     * at construction time sees an activity that is not yet created.
     */
    private val nativeHelper: NativeHelper = NativeHelper(this, ActivityDeps.create(this))
    val webOverlayHelper: WebOverlayHelper = WebOverlayHelper()
    /**
     * Flipped once by setInitParamsForEngine and never reset here, so later calls on this instance
     * return early.
     */
    private val initialized = AtomicBoolean(false)
    private val purchaseManager: IAPPurchaseManager = IAPPurchaseManager(this, true)
    private val surfaceController = SurfaceController()
    /**
     * Built on first access, from the activity and the overlay layout id, so that layout must be
     * in the view hierarchy by then.
     */
    val webOverlayController: WebOverlayController by lazy {
        WebOverlayController(
            this,
            R.id.web_overlay_layout
        )
    }
    /**
     * Its Handler is bound to the main looper. onDestroy calls release on it, which builds the
     * controller if nothing has touched it before.
     */
    val notificationController: NotificationController by lazy {
        NotificationController(webOverlayController, Handler(Looper.getMainLooper()))
    }

    /**
     * Non-null only while the platform emergency check is enabled, from onCreate until onDestroy
     * detaches it.
     */
    private var emergencyObserver: EmergencyObserver? = null

    /**
     * Called from both onCreate and onNewIntent, so a new intent replaces the stored reason. Push
     * extras are handed over only for push-notification launches.
     */
    fun handleStart(intent: Intent, reason: String) {
        startedFor = startedForFromIntent(intent)
        AppLog.i(TAG, "$reason: Started for: $startedFor")
        if (startedFor == StartedForEnum.LOADED_FROM_PUSH_NOTIFICATION) {
            intent.extras?.let { PushNotifications.getInstance().handleLaunchExtras(it) }
        }
    }

    /**
     * VR devices and devices with a custom orientation keep what they already have. Every other
     * device is locked to sensor portrait or sensor landscape, depending on
     * DeviceFlags.isPortrait.
     */
    private fun adjustOrientation() {
        if (DeviceFlags.isVrDevice() || DeviceFlags.hasCustomOrientation()) return
        requestedOrientation =
            if (DeviceFlags.isPortrait()) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun isLifecycleResumed(): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    override fun showMessageResource(stringResourceId: Int) {
        showDialog(getString(stringResourceId))
    }

    override fun showMessage(message: String) {
        showDialog(message)
    }

    override fun getActivity(): Activity = this

    override fun getPlatformDialogHost(): PlatformDialogHost? = null

    fun stopGame() {
        StartupActions.stop(this)
    }

    fun requestStopGame() {
        stopGame()
    }

    /**
     * Reads the launch reason that newIntent stored under the same key. If the extra is missing,
     * the cast fails, or deserialization throws (runCatching swallows it), the result is SYSTEM.
     */
    fun startedForFromIntent(intent: Intent): StartedForEnum {
        val extras = intent.extras
        if (extras != null) {
            // Sets the class loader so the bundle can unmarshal the enum before it is read.
            extras.classLoader = StartedForEnum::class.java.classLoader
            runCatching {
                // From API 33 the typed overload is used; older releases use the untyped call and
                // a safe cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        "STARTED_FOR_INTENT_KEY",
                        StartedForEnum::class.java
                    ) as? StartedForEnum
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("STARTED_FOR_INTENT_KEY") as? StartedForEnum
                }
            }.getOrNull()?.let { return it }
        }
        return StartedForEnum.SYSTEM
    }

    fun hideSplashScreen() {
        AppLog.d(TAG, "... Hide the progress bar.")
        splashScreen.visibility = View.GONE
    }

    /**
     * Inflates activity_game into the GameActivity content view and caches the splash, progress
     * and overlay views. It must run after super.onCreate, which creates that content view; any
     * missing view fails fast with IllegalStateException.
     */
    fun addLoadingView() {
        AppLog.i(TAG, "Adding our custom loading view...")

        val rootView = findViewById<View>(contentViewId)
            ?: throw IllegalStateException("Surface view not created or expected view hierarchy not matching.")
        val view = layoutInflater.inflate(R.layout.activity_game, rootView as ViewGroup)

        splashScreen = view.findViewById(R.id.loading_layout)
            ?: throw IllegalStateException("`loading_layout` not found in the `activity_game` layout")
        splashScreen.visibility = View.VISIBLE

        loadingView = view.findViewById(R.id.loading_progress_view)
            ?: throw IllegalStateException("`loading_progress_view` not found in the `activity_game` layout")
        loadingView.visibility = View.VISIBLE

        webOverlayView = view.findViewById(R.id.web_overlay_layout)
            ?: throw IllegalStateException("`web_overlay_layout` not found in the `activity_game` layout")
        webOverlayHelper.attach(webOverlayView)
    }

    /**
     * Looks the edit text up in the activity hierarchy, so it has to be called after the layouts
     * are inflated. The font is applied on every call.
     */
    fun getKeyboard(): RbxKeyboard {
        val keyboard: RbxKeyboard = findViewById(R.id.rbx_edit_text)
            ?: throw IllegalStateException("`rbx_edit_text` not found. Was `inflateOverlayLayout` called?")
        FontHelper.applyFont(keyboard, this, "SourceSansPro-Regular.ttf")
        return keyboard
    }

    /**
     * Messages that arrive after the activity is destroyed are dropped, because a dialog cannot be
     * shown on a destroyed window.
     */
    fun showDialog(message: String) {
        if (isDestroyed) {
            return
        }
        AlertDialog.Builder(this)
            .setPositiveButton(R.string.ok, null)
            .setMessage(message)
            .show()
    }

    /**
     * Guarded by a companion-level flag, so it runs once per process, not once per activity
     * instance.
     */
    fun overrideFlagsAtStartup() {
        if (overridesApplied) {
            return
        }
        overridesApplied = true

        val flagNames = emptyList<String>()
        AppLog.d(TAG, "overrideFlagsAtStartup: count = ${flagNames.size}")
        // Each named flag must exist, must not be cached and must be boolean, otherwise startup
        // throws. The flag is forced to true and logged as name, old value and new value.
        flagNames
            .map { flagName ->
                val flagValue = EngineFlags.get().findFlag(flagName)
                    ?: throw IllegalStateException("Flag $flagName is not found.")
                if (flagValue.isCached()) {
                    throw IllegalStateException("Flag $flagName is cached and not supported.")
                }
                val boolFlag = flagValue as? FlagValue.BooleanFlagValue
                    ?: throw IllegalStateException("Flag $flagName is not a boolean flag.")
                val oldValue = boolFlag.get()
                boolFlag.set(true)
                Triple(flagName, oldValue, boolFlag.get())
            }
            .also { results ->
                AppLog.i(
                    TAG,
                    results.joinToString(
                        prefix = "overrideFlagsAtStartup:",
                        transform = { "\n\t${it.first} : ${it.second} => ${it.third}" })
                )
            }
    }

    /**
     * When linking cannot handle the pending notification, only a warning is logged.
     */
    fun processPushNotification() {
        PushNotifications.getInstance().getPendingNotification()?.let {
            AppLog.i(TAG, "processPushNotification: Handle notifications using Linking...")
            if (!PushNotifications.getInstance().handleWithLinking(it)) {
                AppLog.w(TAG, "processPushNotification: Handle legacy push notifications...")
            }
        }
    }

    /**
     * Builds the base context from a copied configuration, so the system configuration object is
     * not changed.
     */
    override fun attachBaseContext(newBase: Context) {
        // Get configuration from system and consider user preference.
        val configuration = Configuration(newBase.resources.configuration)
        val sysLocale = LocaleRepository.getInstance().getDefaultLocaleValue(newBase)
        val userLocale = LocaleRepository.getInstance().getUserLocaleValue()
        AppLog.d(
            "rbx.locale",
            configuration.javaClass.simpleName +
                    " -> Locale: base = ${configuration.locales[0]}" +
                    "; default = ${sysLocale.languageTag()}" +
                    "; user = ${userLocale?.languageTag()}"
        )

        // Apply user preference (if any) to base context.
        val locale = LocaleRepository.toLocale((userLocale ?: sysLocale).languageTag())
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        super.attachBaseContext(newBase.createConfigurationContext(configuration))

        // Runs after super.attachBaseContext, once the localized context is attached.
        LocaleUpdater.update(this)
    }

    /**
     * Shows the loading bar again before asking native code to re-run initialization.
     */
    fun retryEngineInit() {
        setLoadingVisible(true)
        retryInit()
    }

    /**
     * Unpacks assets in a background thread.
     */
    @Keep
    fun bootstrapTheApp() {
        AppLog.i(TAG, "Unpack assets in a background thread.")
        // Submitting before shutdown still runs the task. Shutdown only refuses new work, so the
        // single thread exits after unpacking.
        Executors.newSingleThreadExecutor().apply {
            submit { unpackAssetsAndStart() }
            // The thread ends once the unpacking is done.
            shutdown()
        }
    }

    /**
     * Runs on the executor thread from bootstrapTheApp. The unpack call happens on that thread
     * before engine params are set, and UI work is posted back to the main thread.
     */
    fun unpackAssetsAndStart() {
        // Set up context and start to unpack assets.
        AppLog.i(TAG, "Set up context and start to unpack assets:")
        val unpacker = AssetUnpacker.getInstance()
        unpacker.setContext(applicationContext)
        unpacker.unpack()

        runOnUiThread { notificationController.restore() }

        if (EngineFlags.get().isPlatformEmergencyCheckEnabled()) {
            AppLog.i(TAG, "runAndWaitToUnpackAssets: check for platform emergency...")

            // With the emergency check on and an observer present, params wait until the observer
            // reports clear. With no observer they are set at once. The guard in
            // setInitParamsForEngine stops a second call from initializing twice.
            emergencyObserver?.runWhenClear {
                setInitParamsForEngine()
            } ?: setInitParamsForEngine()
        } else {
            setInitParamsForEngine()
        }
    }

    @Synchronized
    fun setInitParamsForEngine() {
        if (!initialized.compareAndSet(false, true)) {
            AppLog.i(TAG, "setInitParamsForEngine: already initialized")
            return
        }
        AppLog.i(TAG, "setInitParamsForEngine: initializing")

        // Set device info before setting InitParams
        NativeSettingsInterface.nativeSetDeviceInfo(DeviceInfo.createDeviceInfo(this))

        // Platform and device params both come from the single createInitParams result. The rest
        // is filled from DeviceFlags, which must already be initialized, as
        // updateNativeSettingsBeforeFlags does in onCreate.
        val initParamsBuilder = InitParams.builder()
        val platformParams = DeviceInfo.createInitParams(this, this)
        initParamsBuilder.setPlatformParams(platformParams.platformParams())
        initParamsBuilder.setDeviceParams(platformParams.deviceParams())
        val params = initParamsBuilder
            .setBaseURL(DeviceFlags.getBaseUrl())
            .setUserAgent(DeviceFlags.getUserAgent())
            .setIsTablet(DeviceFlags.isTablet())
            .setIsPotato(DeviceFlags.isPotato())
            .setIsVrDevice(DeviceFlags.isVrDevice())
            .build()
        setInitParams(params)
    }

    /**
     * Stops the current game before retrying, the same sequence onRetryRequested uses.
     */
    override fun onRetry() {
        stopGame()
        retryEngineInit()
    }

    @Keep
    fun getNativeHelper(): NativeHelper {
        return nativeHelper
    }

    /**
     * Logs the retry event first and then asks StartupActions to show the retry UI with the given
     * message.
     */
    fun retryDuringSplash(messageResourceId: Int) {
        LoggingProtocol.getInstance().logEvent("retry_during_splash")
        StartupActions.showRetry(this, messageResourceId)
    }

    /**
     * Touches loadingView, so outside VR devices it must only be called after addLoadingView.
     * Otherwise the lateinit access throws.
     */
    fun setLoadingVisible(show: Boolean) {
        if (DeviceFlags.isVrDevice()) {
            // The loading screen stays hidden for a full VR experience.
            AppLog.d(
                TAG,
                "updateLoadingView is disabled to disable loading screen for full VR experience."
            )
            return
        }

        val visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
        loadingView.visibility = visibility
    }

    /**
     * The settings load is launched on the main dispatcher and does not block.
     * DeviceFlags.initialize and the asset path setup run straight away, without waiting for the
     * load to finish.
     */
    fun updateNativeSettingsBeforeFlags() {
        CoroutineScope(Dispatchers.Main).launch {
            NativeSettingsStore.getInstance().load(applicationContext) {
                NativeSettingsStore.store(it)
            }
        }

        // Initialize flags.
        DeviceFlags.initialize()

        // A null path is treated as empty. Either case falls back to resolveAssetPath, so native
        // code always gets the value resolved here.
        var assetPath = AssetUnpacker.getAssetPath()
        if (assetPath == null) {
            assetPath = ""
        }
        if (assetPath.isEmpty()) {
            assetPath = AssetUnpacker.getInstance().resolveAssetPath(this)
        }
        setAssetPath(assetPath)
    }

    /**
     * Input and theme see every configuration change. The native helper is told only when the flag
     * asks for configuration changes to be handled.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        InputAndConfigHandler.onConfigurationChanged(newConfig)

        // Process configuration for system theme.
        SystemThemeProtocol.refresh()

        if (DeviceFlags.shouldHandleConfigurationChanges()) {
            nativeHelper.onConfigurationChanged()
        }
    }

    /**
     * Ordering matters. Flag overrides, storage migration, launcher setup, native settings and the
     * start reason all happen before super.onCreate. The views are inflated and the surface
     * attached only afterwards, once GameActivity has built its content view and SurfaceView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityLifecycleHooks.onCreate(this, savedInstanceState)
        AppLog.i(TAG, "onCreate")

        overrideFlagsAtStartup()
        // Migrates shared storage from the private prefs file into the app data directory, but
        // only when the gate allows it.
        if (MigrationGate.isEnabled()) {
            val sharedPref: SharedPreferences =
                getSharedPreferences("LOCAL_STORAGE_SHARED_PREFS", MODE_PRIVATE)
            SharedStorageMigrator.migrate(sharedPref, applicationInfo.dataDir)
        }

        if (EngineFlags.get().useModernLauncher()) {
            ModernLauncher.setUp(this)
        } else {
            SplashLauncher.setUp(this)
        }
        applyComponentSetup()
        LoggedInSession.getInstance().attach(this)

        updateNativeSettingsBeforeFlags()

        handleStart(intent, "onCreate")

        if (EngineFlags.get().showGameActivityToast()) {
            Toast.makeText(this, "Using GameActivity (for QA)", Toast.LENGTH_SHORT)
                .show()
        }

        // Setup for push notifications and analytics.
        if (EngineFlags.get().trackNotificationSettings() && UserSession.getInstance().hasUserId()) {
            val userId = UserSession.getInstance().getUserId().toString()
            // Adding a recipient_user_id key to the base event tracking items.
            val baseEventTrackingItems: MutableList<NameValuePair> =
                ArrayList(PushNotifications.getBaseEventParams())
            baseEventTrackingItems.add(NameValuePair("recipient_user_id", userId))
            AnalyticsEvents.send(
                "androidNotificationsSettings",
                "onAppForeground",
                baseEventTrackingItems,
                true
            )
        }

        if (EngineFlags.get().isPlatformEmergencyCheckEnabled()) {
            AppLog.i(TAG, "Attach platform emergency observer.")
            // Reuses an existing observer. onDestroy sets this field to null, so a new activity
            // instance makes its own.
            if (emergencyObserver == null) {
                emergencyObserver = EmergencyObserver()
            }
            PlatformSystemDialogHandler.attachObserver(emergencyObserver!!)
            PlatformSystemDialogHandler.setActivity(this)
        }

        super.onCreate(savedInstanceState)
        InputAndConfigHandler.init(resources.configuration)

        addLoadingView()

        // GameActivity sets mSurfaceView during super.onCreate. A null value here means that setup
        // failed.
        val surfaceView = mSurfaceView ?: throw IllegalStateException(
            "GameActivity SurfaceView failed to initialize"
        )
        val rbxEditText = getKeyboard()
        nativeHelper.attach(
            contentViewId,
            surfaceView,
            rbxEditText,
            surfaceController
        )

        // Back presses go to native code and are not handled by the default activity behavior.
        onBackPressedDispatcher.addBackCallback {
            AppLog.d(TAG, "onBackPressed: ... notify Lua of this BACK button.")
            NativeGLInterface.nativeHandleBackPressed()
        }

        StartupState.init(applicationContext)
    }

    /**
     * Releases notifications and detaches the emergency observer before super.onDestroy. Clearing
     * the field means a repeated detach cannot happen.
     */
    override fun onDestroy() {
        AppLog.i(TAG, "onDestroy. isFinishing = ${isFinishing}")

        notificationController.release()

        emergencyObserver?.let {
            AppLog.i(TAG, "Detach platform emergency observer.")
            PlatformSystemDialogHandler.detachObserver(it)
            emergencyObserver = null
        }

        super.onDestroy()
    }

    /**
     * The input handler gets the first chance at each key. The superclass sees only keys that the
     * handler returns false for.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return InputAndConfigHandler.onKeyDown(event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return InputAndConfigHandler.onKeyUp(event) || super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleStart(intent, "onNewIntent")
    }

    override fun onPause() {
        ActivityLifecycleHooks.onPause(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppServices.getInstance().getPermissionHandler().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Push handling and purchase grants run after super.onResume, on every resume, not just the
     * first.
     */
    public override fun onResume() {
        ActivityLifecycleHooks.onResume(this)
        AppLog.i(TAG, "onResume:")
        super.onResume()

        // Process push notifications.
        PushNotifications.getInstance().onResume(this)
        processPushNotification()

        // For protocol launches, pending purchases are granted only while StartupState reports a
        // pending state.
        if (startedFor == StartedForEnum.PROTOCOL_LAUNCH &&
            StartupState.isPending()
        ) {
            PendingPurchaseGranter.getInstance().grant()
        }

        // Grant pending purchases when users are logged in.
        if (UserSession.getInstance().isLoggedIn()) {
            AppLog.i(TAG, "onResume: ... (Logged in) Try to grant pending purchases.")
            IAPPurchaseManager.grantPendingPurchases(this, true)
        }

        if (DeviceCheck.isEnabled()) {
            AppServices.getInstance().getDeviceServices().start(this)
        }
    }

    /**
     * Native code may call this from any thread, so the web activity launch is posted to the UI
     * thread.
     */
    @Keep
    fun openWebActivity(url: String, title: String) {
        AppLog.i(TAG, "openWebActivity: url = $url, title = $title")
        runOnUiThread {
            WebActivityLauncher.launch(this@MainGameActivity, url, title, false, true)
        }
    }

    @Keep
    fun promptNativePurchase(
        userId: Long,
        productId: String
    ) {
        AppLog.i(TAG, "promptNativePurchase: userId = $userId, productId = $productId")
        // Delegates to the purchase manager built with this activity in the field initializer.
        purchaseManager.promptPurchase(userId, productId)
    }

    @Keep
    fun promptNativePurchaseWithPayload(
        userId: Long,
        robloxNativeProductId: String,
        payloadStr: String?
    ) {
        AppLog.i(
            TAG,
            "promptNativePurchaseWithPayload: userId = $userId, roblox-native-productId = $robloxNativeProductId"
        )
        // The payload may be null and is passed on to the purchase manager as it is.
        purchaseManager.promptPurchaseWithPayload(userId, robloxNativeProductId, payloadStr)
    }

    @Keep
    fun requestOrientationAsDefault() {
        AppLog.i(TAG, "requestOrientationAsDefault")
        // Orientation must be set on the UI thread, so adjustOrientation is posted there.
        runOnUiThread { adjustOrientation() }
    }

    @Keep
    fun showLeaveAppPrompt() {
        runOnUiThread {
            // The finish callback closes this activity once the prompt confirms leaving.
            LeaveAppPrompt().show(this) { this.finish() }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        // A surface created while the activity is being destroyed is reported as not ready.
        surfaceController.setSurfaceReady(!this.isDestroyed)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Marked not ready before super runs, so the controller stops treating the surface as
        // usable before it is torn down.
        surfaceController.setSurfaceReady(false)
        super.surfaceDestroyed(holder)
    }

    @Keep
    fun syncCookiesFromEngine() {
        runOnUiThread { GameShutdown.syncCookies() }
    }

    /**
     * On VR devices the error is shown and the activity finishes, with no retry. Elsewhere the bar
     * is hidden, and a retry prompt appears only when the activity is at least RESUMED; otherwise
     * nothing more is shown.
     */
    fun onEngineInitFailed() {
        if (DeviceFlags.isVrDevice()) {
            // Give up when the engine fails to initialize on a VR device.
            ErrorNotice.show(this, R.string.genericError)
            finish()
        } else {
            setLoadingVisible(false)
            if (isLifecycleResumed()) {
                retryDuringSplash(R.string.genericError)
            }
        }
    }

    /**
     * Same stop-then-retry order as onRetry, so both retry paths behave the same way.
     */
    override fun onRetryRequested() {
        stopGame()
        retryEngineInit()
    }

    companion object {
        private const val TAG = "MainGameActivity"

        /**
         * A companion field lives for the whole process, so activity recreation does not apply the
         * overrides again.
         */
        private var overridesApplied = false

        @JvmStatic
        fun newIntent(packageContext: Context, reason: StartedForEnum): Intent {
            return Intent(packageContext, MainGameActivity::class.java)
                .putExtra("STARTED_FOR_INTENT_KEY", reason)
        }

        @Keep
        @JvmStatic
        private fun getAppUpgradeKey(): String = DeviceFlags.getAppUpgradeKey()

        @JvmStatic
        external fun nativeAppBridgeSetInitParams(appBridgeParams: InitParams?)

        /**
         * Passes the init params to the native engine.
         */
        fun setInitParams(appBridgeParams: InitParams?) {
            nativeAppBridgeSetInitParams(appBridgeParams)
        }

        @JvmStatic
        external fun nativeRetryInit()

        /**
         * Calling this only starts native re-initialization. The initialized flag on the activity
         * is not reset here.
         */
        fun retryInit() {
            nativeRetryInit()
        }

        @JvmStatic
        private external fun nativeSetAssetPath(assetPath: String)

        /**
         * Forwards the path from updateNativeSettingsBeforeFlags to native code. That path has
         * already been replaced with the resolved path when the stored one was null or empty.
         */
        private fun setAssetPath(path: String) {
            nativeSetAssetPath(path)
        }
    }
}
