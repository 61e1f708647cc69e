/*
 * Gathers static helpers for device and build checks, stack-trace text, raw resources and cached
 * system properties, and sets up crash and error reporting. installCrashHandler is the entry point
 * for reporting. Under LOCK it first reads any native crash text left by the previous run. It then
 * wraps the default uncaught exception handler before and after AppCenter starts, and the flags
 * nativeHandlerReady, crashHandlerInstalled and appCenterStarted keep later calls from repeating
 * that work. reportHandledException, reportFatalException and reportRuntimeException all go
 * through reportThrowable, which leaves the main thread before reportException calls
 * installCrashHandler and sends the throwable to Crashes or Analytics.
 */
package com.evernote.util

import text2.AppUtils
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.arch.appstart.AppStartManager
import com.evernote.android.ce.webview.WebViewSettings
import com.evernote.android.crash.CrashHandler
import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.crash.CrashCleanupHandler
import com.evernote.util.crash.CrashInterceptor
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import component.ComponentRegistry
import logging.TaggedLogger
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.model.ErrorReport
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.Locale

object AppConfig {
    internal val LOG = TaggedLogger.forName(AppConfig::class.java.simpleName)
    /**
     * Holds installAppCenter's last result; while it is false, each later installCrashHandler call
     * tries to start AppCenter again.
     */
    private var appCenterStarted = false
    /**
     * Becomes true once the default uncaught exception handler has been wrapped, so later calls
     * never wrap it a second time.
     */
    private var crashHandlerInstalled = false
    /**
     * Becomes true once the previous run's native crash has been checked, or the check skipped
     * under Robolectric, so that check runs at most once per process.
     */
    private var nativeHandlerReady = false
    /**
     * Guards the three flags above and the handler wrapping in installCrashHandler.
     */
    private val LOCK = Any()
    const val NO_FLAGS = 0

    /** The device's API level (Build.VERSION.SDK_INT). */
    @JvmField
    val SDK_VERSION = Build.VERSION.SDK_INT

    /**
     * Formats up to lines frames of the current thread's stack, starting at index startFrom, as
     * "at Class.method (File:line)". Frames are produced when printOnSboforRelease is true, or on
     * a release build with STACK_TRACES_ENABLED on, because && binds tighter than ||. Otherwise
     * the list is empty. The loop stops at the frame count or the stack end, whichever comes
     * first, so lines = 3 with startFrom = 5 gives frames 5, 6 and 7, and a startFrom past the end
     * gives an empty list.
     */
    @JvmStatic
    fun getStackTraceLines(lines: Int, startFrom: Int, printOnSboforRelease: Boolean): List<String> {
        if (printOnSboforRelease || ServiceLocator.features().isReleaseBuild() && Pref.ABTestSettings.STACK_TRACES_ENABLED.value()) {
            val stackTrace = Thread.currentThread().stackTrace
            val retVal: MutableList<String> = ArrayList()
            var cnt = 0
            var i = startFrom
            while (i < stackTrace.size && cnt < lines) {
                val e = stackTrace[i]
                retVal.add(StringBuilder("at ").append(e.className).append(".").append(e.methodName).append(" (")
                        .append(e.fileName).append(":").append(e.lineNumber).append(")").toString())
                i++
                cnt++
            }
            return retVal
        }
        return emptyList()
    }

    @JvmStatic
    fun getStackTraceString(lines: Int): String {
        // Starts at frame index 5, which is one deeper than getStackTraceStringChecked, and passes
        // false, so output depends only on the release-build setting.
        return FileNameUtils.join(getStackTraceLines(lines, 5, false), "\n")
    }

    @JvmStatic
    fun getAppStartManager(): AppStartManager {
        // Looks up the component for the application context on every call; nothing is cached
        // here.
        return ComponentRegistry.obtain(Evernote.getEvernoteApplicationContext(), AppStartComponent::class.java).appStartManager()
    }

    @JvmStatic
    fun getStackTraceStringChecked(lines: Int, printOnSboforRelease: Boolean): String {
        // Starts at frame index 4; printOnSboforRelease = true forces output whatever the build
        // settings are.
        return FileNameUtils.join(getStackTraceLines(lines, 4, printOnSboforRelease), "\n")
    }

    /**
     * Reads the whole raw resource into a string in 1024-character chunks, decoded with the
     * platform default charset. An IOException is logged, and whatever was read before it is
     * returned, which may be an empty string. The stream is closed in finally, and a failing close
     * is ignored.
     */
    @JvmStatic
    fun readRawResource(activity: Context, resource: Int): String {
        val raw = StringWriter()
        var inputStream: InputStream? = null
        val buffer = CharArray(1024)
        try {
            inputStream = activity.getResources().openRawResource(resource)
            val ir = InputStreamReader(inputStream!!)
            var n: Int
            // read returns -1 at end of stream, which ends the loop; any non-negative count is
            // written as is.
            while (ir.read(buffer).also { n = it } >= 0) {
                raw.write(buffer, 0, n)
            }
        } catch (e: IOException) {
            TaggedLogger.verboseWithThrowable(e, "Failed to load resource from activity $activity")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                }
            }
        }
        return raw.toString()
    }

    /**
     * Reads a system property by reflection on the hidden android.os.SystemProperties.get. Each
     * looked-up key is cached in the "SystemUtils.pref" preferences so later calls skip
     * reflection. Once a key is cached, its stored value is returned even if the property changes.
     * A reflection failure of any kind is logged and gives null, and nothing is cached.
     */
    @JvmStatic
    fun getSystemProperty(key: String?): String? {
        val systemUtilsSharedPrefs = Evernote.getEvernoteApplicationContext()
                .getSharedPreferences("SystemUtils.pref", 0)
        return if (systemUtilsSharedPrefs.contains(key)) {
            // first check if the property is already cached:
            systemUtilsSharedPrefs.getString(key, null)
        } else try {
            // try to read system property
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val get = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
            val property = get.invoke(null, key) as String?
            // cache the value to reduce reflection calls
            systemUtilsSharedPrefs.edit().putString(key, property).apply()
            property
        } catch (e: Exception) {
            LOG.errorWithThrowable("Couldn't find class android.os.SystemProperties", e)
            null
        }
    }

    @WorkerThread
    @JvmStatic
    fun getWebViewSetting(context: Context): String {
        val component = ComponentRegistry.obtain(context, EvernoteComponent::class.java)
        // The provider's result is cast to WebViewSettings, so a provider returning any other type
        // throws ClassCastException here.
        return (component.webViewComponent().settingsProvider().provide() as WebViewSettings).currentSetting()
    }

    /**
     * Matches common emulator signatures in Build fields. A generic brand counts only together
     * with a generic device name, because && binds tighter than ||.
     */
    @JvmStatic
    val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT

    /**
     * @return true if current device model is Flow
     */
    @JvmStatic
    val isFlowDevice: Boolean
        get() = Build.MODEL.lowercase() == "flow"

    /**
     * True from API level 26 (Android O) upward.
     */
    @JvmStatic
    val isOreoOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Checks if the application is installed on the system partition
     *
     * @param context for PackageManager
     */
    @JvmStatic
    fun isSystemApp(context: Context): Boolean {
        return try {
            val packageName = context.packageName
            val info = context.packageManager.getApplicationInfo(packageName, 0)
            // FLAG_SYSTEM is one bit of the flags mask, so the test masks that bit rather than
            // comparing the flags for equality.
            info.flags and ApplicationInfo.FLAG_SYSTEM != 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Checks the default locale and available keyboard languages for RTL support.
     *
     * @return true if default language is RTL or one of available languages for all available keybords is RTL
     */
    @Deprecated("")
    @JvmStatic
    val isRtlInputMethodEnabled: Boolean
        get() {
            // A right-to-left default locale is enough to answer true; enabled input methods are
            // checked only when it is not.
            if (isRtlLocale(Locale.getDefault())) {
                return true
            }
            val systemServiceBridge = SystemServices.getInputMethodBridge(Evernote.getEvernoteApplicationContext())

            // or check installed keyboard languages
            val enabledInputMethods = systemServiceBridge.inputMethodManager.enabledInputMethodList
            // Any failure of the input-method API is swallowed, and the result falls through to
            // false.
            try {
                for (inputMethod in enabledInputMethods) {
                    val inputMethodSubtypes = systemServiceBridge.inputMethodManager
                            .getEnabledInputMethodSubtypeList(inputMethod, true) ?: continue
                    for (inputMethodSubtype in inputMethodSubtypes) {
                        try {
                            // Only keyboard subtypes are checked; subtypes with any other mode are
                            // skipped.
                            if ("keyboard" == inputMethodSubtype.mode) {
                                val subtypeLocale = inputMethodSubtype.locale
                                LOG.debugWithThrowable("Available input method locale: $subtypeLocale", null)
                                // The subtype's locale string is passed whole to the Locale
                                // constructor; a failure for one subtype only skips it, and the
                                // scan goes on.
                                if (isRtlLocale(Locale(subtypeLocale))) {
                                    return true
                                }
                            }
                        } catch (e: Exception) {
                            // locale parsing error, don't care
                        }
                    }
                }
            } catch (e: Exception) {
                // some error with input method API
            }
            return false
        }

    /**
     * Any exception while getting or reading the display name is logged and gives false.
     */
    private fun isRtlLocale(locale: Locale): Boolean {
        return try {
            val localizedName = locale.getDisplayName(locale)
            if (!TextUtils.isEmpty(localizedName)) {
                // Direction is judged from the first character of the display name, which is
                // rendered in the locale's own language. An empty name gives false.
                val directionality = Character.getDirectionality(localizedName[0])
                // Both the R class (Hebrew-style) and the AL class (Arabic-style) count as
                // right-to-left, so an Arabic display name, which starts with an AL letter, gives
                // true.
                val isRtl = (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                LOG.debugWithThrowable("isRTL(): $locale result:$isRtl", null)
                isRtl
            } else {
                false
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("isRTL(): failed", e)
            false
        }
    }

    @JvmStatic
    fun hasAnyAccountSyncEnabled(): Boolean {
        // Returns true at the first account whose info reports sync on, and false when there are
        // no accounts. Each element is cast to AbstractAccount.
        val iterator: Iterator<*> = AppUtils.accountIterator()
        while (iterator.hasNext()) {
            val account = iterator.next() as AbstractAccount
            if (account.info().isSyncEnabled()) {
                return true
            }
        }
        return false
    }

    /**
     * Starts AppCenter with Analytics and Crashes and returns whether it did. It returns false
     * without starting when the privacy policy is not agreed, when a release build has crash
     * reporting off, or when the China version check passes. The crash listener is registered
     * before start. Any exception is logged and gives false, so installCrashHandler will try again
     * on a later call.
     */
    private fun installAppCenter(): Boolean {
        if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            return false
        }
        if (ServiceLocator.features().isReleaseBuild() && !Pref.ABTestSettings.CRASH_REPORTING_ENABLED.value()) {
            return false
        }
        if (ConfigUtil.isChinaVersion(Evernote.getEvernoteApplicationContext())) return false
        try {
            Crashes.setListener(CrashListener(true))
            LOG.debugWithThrowable("installAppCenter - registered crash listener", null)
            AppCenter.start(
                Evernote.getInstance(),
                if (Evernote.isBootFlag()) "YOUR_APP_CENTER_SECRET_ALT" else "YOUR_APP_CENTER_SECRET",
                Analytics::class.java, Crashes::class.java
            )
            LOG.debugWithThrowable("AppCenter - start", null)
            if (Pref.SEND_PREVIOUS_CRASHES.value()) {
                sendPreviousCrashes(false)
                // Cleared only after sendPreviousCrashes returns; if an exception is thrown before
                // this line, the flag stays set for the next start.
                Pref.SEND_PREVIOUS_CRASHES.set(false)
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("Failed to register crash managers!!!!!!", e)
            return false
        }
        return true
    }

    /**
     * Installs the native crash handler once and the default uncaught exception handlers around AppCenter.
     */
    @JvmStatic
    fun installCrashHandler(): Boolean {
        // Runs once per process: it reads the native crash text left by the previous instance and
        // reports it when it is not empty, and under Robolectric it skips the native handler
        // entirely.
        synchronized(LOCK) {
            if (!nativeHandlerReady) {
                if ("robolectric" == Build.FINGERPRINT) {
                    LOG.warnWithThrowable("Running robolectric unit tests, skip setting native crash handler", null)
                    nativeHandlerReady = true
                } else {
                    val crashHandler: CrashHandler = CrashHandler.instance()
                    crashHandler.ignorePoorBacktraces(true)
                    // check if we crashed in the previous instance
                    val lastException = crashHandler.lastException
                    // Set before reporting, because reportNativeCrash can reach
                    // installCrashHandler again through reportException. The monitor is reentrant
                    // on the same thread, so with the flag already set that nested call skips this
                    // block.
                    nativeHandlerReady = true
                    if (!TextUtils.isEmpty(lastException)) {
                        reportNativeCrash(lastException)
                    }
                }
            }
        }
        // On later calls this block only retries AppCenter if its last start failed. On the first
        // call it wraps the current default handler in CrashInterceptor and starts AppCenter. It
        // then wraps whatever default handler stands after that start in CrashCleanupHandler,
        // which puts CrashCleanupHandler outermost.
        synchronized(LOCK) {
            if (crashHandlerInstalled) {
                if (!appCenterStarted) {
                    appCenterStarted = installAppCenter()
                }
                // Returns true whether or not AppCenter is running, so the result says nothing
                // about reporting status.
                return true
            }
            var currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            // wrap the current handler before AppCenter installs its own
            currentHandler = CrashInterceptor(currentHandler)
            Thread.setDefaultUncaughtExceptionHandler(currentHandler)
            appCenterStarted = installAppCenter()

            // wrap the handler that AppCenter left in place
            currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            currentHandler = CrashCleanupHandler(currentHandler)
            Thread.setDefaultUncaughtExceptionHandler(currentHandler)
            // Set even when installAppCenter returned false, so the handlers are never wrapped
            // twice; only the AppCenter start is retried.
            crashHandlerInstalled = true
        }
        return true
    }

    /**
     * Receives Crashes callbacks for each report: it logs every stage and, once a report is sent,
     * records crash events with Tracker.
     */
    private class CrashListener constructor(@Suppress("UNUSED_PARAMETER") isNativeCrash: Boolean) : AbstractCrashesListener() {

        override fun onBeforeSending(report: ErrorReport?) {
            LOG.debugWithThrowable("onBeforeSending", null)
        }

        override fun onSendingFailed(report: ErrorReport?, e: Exception?) {
            LOG.debugWithThrowable("onSendingFailed", null)
        }

        override fun onSendingSucceeded(report: ErrorReport?) {
            LOG.debugWithThrowable("onSendingSucceeded", null)
            // Recorded only after a successful send, so a report that fails or is filtered out by
            // shouldProcess produces no events here.
            Tracker.trackEvent("sys_log", "app_crash", "")
            Tracker.trackEvent("crash", "general_crash", "")
            Tracker.trackFlagEvent("previous_instance_crashed")
        }

        //get the attachments
        override fun getErrorAttachments(report: ErrorReport?): Iterable<ErrorAttachmentLog>? {
            // Null adds no attachments to reports.
            return null
        }

        /**
         * Reports are sent only while shouldReportCrashes allows it, so not once the user turned
         * automatic sending of crash logs off.
         */
        override fun shouldProcess(report: ErrorReport?): Boolean {
            hasAnyAccountSyncEnabled()
            return shouldReportCrashes()
        }
    }

    /**
     * Reports the throwable as a handled exception.
     */
    @JvmStatic
    fun reportHandledException(e: Throwable?) {
        reportThrowable(e, false)
    }

    /**
     * @return true if data usage should be blocked
     */
    @JvmStatic
    fun shouldBlockDataUsage(): Boolean {
        // Blocks data usage until APP_LAUNCHED is set, and always when the China version check
        // passes; in every other case it allows it.
        val context = Evernote.getEvernoteApplicationContext()
        if (!Pref.APP_LAUNCHED.value()) {
            LOG.debugWithThrowable("needToBlockDataUsage - app wasn't launched, yet", null)
            return true
        }
        if (ConfigUtil.isChinaVersion(context)) {
            LOG.debugWithThrowable("needToBlockDataUsage - china utils returned true", null)
            return true
        }
        return false
    }

    /**
     * Reports the throwable as a crash.
     */
    @JvmStatic
    fun reportFatalException(e: Throwable?) {
        reportThrowable(e, true)
    }

    /**
     * Makes sure the handlers and AppCenter are set up first. Fatal throwables then go to
     * Crashes.trackError; non-fatal ones go to Analytics as an event named by the throwable's
     * toString. Only the Analytics path catches its own failures.
     */
    private fun reportException(e: Throwable?, isFatal: Boolean) {
        installCrashHandler()
        if (isFatal) {
            Crashes.trackError(e)
        } else {
            try {
                Analytics.trackEvent(e.toString())
            } catch (eHa: Throwable) {
                LOG.errorWithThrowable("Failed to send exception", eHa)
            }
        }
    }

    @JvmStatic
    fun reportNativeCrash(error: String) {
        // Puts two fixed header lines in front of the native error text, so the reported exception
        // message carries them along with the error.
        val stack = "CrashHandler rev: 418244f Jenkins Build: 21\n" +
                "PageCam rev: 501202e2 Version: v.5.9.05\n" +
                error
        LOG.errorWithThrowable("------  nativeCrashHandler called [$stack]", null)

        // Checked after logging, so the crash text reaches the log even when the user has turned
        // reporting off.
        if (!shouldReportCrashes()) {
            LOG.debugWithThrowable("reportNativeException - shouldReportCrashes returned false; aborting", null)
            return
        }
        try {
            Tracker.trackEvent("internal_android_exception", "Evernote", "NativeCrashHandler", 0L)
        } catch (ex: Exception) {
            LOG.errorWithThrowable("error in tracking nativecrash", null)
        }
        try {
            // Reported as a fatal Exception whose message is the whole text. When called on the
            // main thread, reportThrowable moves this to a new thread, and failures there are not
            // caught by this catch.
            reportThrowable(Exception(stack), true)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun sendPreviousCrashes(hasConsent: Boolean) {
        // hasConsent lets the call go on even when shouldReportCrashes is false.
        if (!shouldReportCrashes()) {
            if (!hasConsent) {
                LOG.debugWithThrowable("sendPreviousCrashesToServer - shouldReportCrashes returned false and no consent; aborting", null)
                return
            } else {
                LOG.debugWithThrowable("sendPreviousCrashesToServer - shouldReportCrashes returned false but has consent; continuing", null)
            }
        }
        // the result is not used
        ConfigUtil.isChinaVersion(Evernote.getEvernoteApplicationContext())
    }

    @JvmStatic
    fun shouldReportCrashes(): Boolean {
        // Needs the user's "automatically_send_crash_logs" setting, which is on by default.
        // Release builds also need CRASH_REPORTING_ENABLED. So a release build with the user
        // setting on and that setting off gives false, while a non-release build gives true.
        val shouldSendCrashes = PreferenceHelper.getBoolean2("automatically_send_crash_logs", true)
        return shouldSendCrashes && (!ServiceLocator.features().isReleaseBuild() || Pref.ABTestSettings.CRASH_REPORTING_ENABLED.value())
    }

    @JvmStatic
    fun reportRuntimeException(e: RuntimeException?) {
        // Dev builds rethrow so the error surfaces at once; there, a null argument throws
        // NullPointerException from the !! instead. Other builds report it as non-fatal.
        if (ServiceLocator.features().isDevBuild) {
            throw e!!
        } else {
            reportThrowable(e, false)
        }
    }

    /**
     * Reports on a background thread when called on the main thread, otherwise reports directly.
     */
    private fun reportThrowable(throwable: Throwable?, isFatal: Boolean) {
        // A null throwable is dropped without any report.
        if (throwable == null) {
            return
        }
        // From the main thread, reporting runs on a new thread, so the UI never waits on LOCK or
        // on the first AppCenter start.
        if (ScreenUtils.isMainThread()) {
            Thread(Runnable { reportException(throwable, isFatal) }).start()
        } else {
            reportException(throwable, isFatal)
        }
    }
}
