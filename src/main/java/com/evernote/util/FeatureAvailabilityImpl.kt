/*
 * Decides, feature by feature, whether the app may offer something by combining remote flags,
 * account info, build type and device hardware probes. isFeatureAvailable is the central switch.
 * isFeatureAvailableForAccount, ForAnyAccount and ForAllAccounts all route through it with the
 * application context, and the latter two walk every account from AppUtils.accountIterator.
 * Camera, microphone and permanent-menu-key probes cache their answer in int fields where 0 means
 * not yet checked, so only the first call reaches the package manager or reflection. Build-type
 * properties are read from BuildInfo on every access and feed both feature decisions and the
 * testing sleep hook.
 */
package com.evernote.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.view.ViewConfiguration
import androidx.annotation.VisibleForTesting
import app.worker.BuildInfo
import app.collect.CollectStatus
import com.evernote.EvernoteComponent
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.firebase.FirebaseHelper
import com.evernote.android.ui.pinlock.biometrics.BiometricManager
import com.evernote.client.AbstractAccount
import com.evernote.client.ServerUrls
import com.evernote.client.gtm.RemoteFeatures
import com.evernote.util.Features.Feature
import component.ComponentRegistry
import text2.AppUtils
import text2.LogFormat
import logging.TaggedLogger
import share.ShareTargetStub
import share.QMemoShareTarget
import app.thread.MainThreadDispatcher
import tiers.ServiceLevel
import java.lang.reflect.Method

class FeatureAvailabilityImpl(
    context: Context,
    mainThreadDispatcher: MainThreadDispatcher,
    private val firebaseHelper: FirebaseHelper
) : Features {

    /**
     * Left null by the constructor; the FINGERPRINT case dereferences it with !!, so it must be
     * assigned before that feature is queried.
     */
    @VisibleForTesting
    var biometricManager: BiometricManager? = null

    /**
     * Cached per instance: once set to 1 or 2 the answer is never recomputed, even if a different
     * Context is passed later.
     */
    private var permanentMenuState = 0 // 0 - unknown,  1 - yes, 2 - no
    private var cameraState = 0 // 0 - unknown,  1 - yes, 2 - no

    companion object {
        protected val LOG = TaggedLogger.forName(Features::class.java.simpleName)
        /**
         * Held in the companion, so one cached microphone answer is shared by every instance in
         * the process.
         */
        private var microphoneState = 0 // 0 = unknown, 1 = yes, 2 = no
    }

    /**
     * True only when the manufacturer equals the literal string case-sensitively and the model is
     * in the one-entry list; it excludes that device from the page, business card and POST_IT
     * camera features.
     */
    private val isAmazonKindleFire: Boolean
        get() {
            val manufacturer = Build.MANUFACTURER
            val modelList = object : ArrayList<String?>() {
                init {
                    add("KFTT")
                }
            }
            return "Amazon".equals(manufacturer) && modelList.contains(Build.MODEL)
        }

    /**
     * Checks only the main camera feature, unlike hasCamera, which also accepts a front camera or
     * any camera.
     */
    private fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * Reports no camera on emulators in automation builds; otherwise true if any of the three
     * camera features is present. It is not cached here; isCameraAvailable caches it.
     */
    private fun hasCamera(context: Context): Boolean {
        val disableHardware = (isAutomationBuild && AppConfig.isEmulator)
        if (disableHardware) {
            // Emulated device
            return false
        }

        val pm = context.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(
            PackageManager.FEATURE_CAMERA_FRONT
        ) || pm.hasSystemFeature(
            PackageManager.FEATURE_CAMERA_ANY
        )
    }

    /**
     * The flag is read on every call, while the build-type gating happens in sleepIfTesting.
     */
    override fun sleepForTesting(millis: Long) {
        val isSleepEnabled = Pref.ABTestSettings.SLEEP_FOR_TESTING.value()
        sleepIfTesting(isSleepEnabled, millis)
    }

    override val isDebugOrTest: Boolean
        get() = isInternalBuild || isDevBuild

    /**
     * Falls back to the current account from ServiceLocator when accountOrNull is null.
     * OPENID_GOOGLE returns early after logging, and features not listed fall to else and are
     * reported unavailable.
     */
    override fun isFeatureAvailable(
        context: Context,
        feature: Feature,
        accountOrNull: AbstractAccount?
    ): Boolean {
        val account = accountOrNull ?: ServiceLocator.accountManager().account
        return when (feature) {
            Feature.APP_INDEXING -> {
                // A China account is read as one of the YX service family (isYxbjAccount), here and below.
                RemoteFeatures.Flag.APP_INDEXING.isEnabled() && firebaseHelper.getPlayServicesState().supported && !account.info().isYxbjAccount
            }
            Feature.OPENID_GOOGLE -> {
                // The China profile is read as the mainland China setup ConfigUtil tells.
                val isChinaProfile = ConfigUtil.isChinaVersion(context)
                val hasPlayServices = firebaseHelper.getPlayServicesState().supported

                // For example, a China profile that has Play services still yields false.
                val isOpenIdAvailable = !isChinaProfile && hasPlayServices
                LogFormat.appendAndLog(
                    StringBuilder("isOpenIdAvailable = $isOpenIdAvailable, isChinaProfile = $isChinaProfile, hasPlayServices = "),
                    hasPlayServices,
                    LOG,
                    null
                )
                return isOpenIdAvailable
            }
            // Either the account being Plus or the remote PLUS_TIER flag alone is enough.
            Feature.PLUS_TIER -> {
                val commonPlusTierEditor = RemoteFeatures.Flag.PLUS_TIER.isEnabled()
                account.info().isPlus || commonPlusTierEditor
            }
            Feature.WORKSPACES -> {
                // An invalid account short-circuits to false before any sync status is read; an
                // exception from the preference or the sync status is logged and treated as
                // unavailable.
                !account.isInvalid && try {
                    Pref.ABTestSettings.FORCE_WORKSPACES.value() || account.syncStatus.workspacesEnabled.get()
                } catch (t: Exception) {
                    AppUtils.logErrorWithPrefix(
                        "isFeatureAvailable: encountered exception:",
                        t,
                        LOG,
                        null
                    )
                    false
                }
            }
            Feature.RTE_SYNC_V2 -> RemoteFeatures.Flag.RTE_SYNC_V2.isEnabled()
            Feature.SMART_LOCK_SAVE -> isDebugOrTest && !account.info().isYxbjAccount
            Feature.IN_NOTE_SEARCH -> true
            Feature.PDF_ANNOTATION, Feature.DOCUMENT_PDF_SEARCH -> account.info().isPdfEnabled

            // Evaluates as (isChinaService and (context enabled or aiLevel above BASIC)) or paid,
            // so any paid account gets it regardless of service.
            Feature.CONTEXT -> {
                val isFree = !account.info().isPaid
                androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService() && (account
                    .info().isContextEnabled || (account
                    .info().aiLevel.value > ServiceLevel.BASIC.value)) || !isFree
            }
            Feature.OFFLINE_NOTEBOOK -> {
                account.info().isOfflineNotebooksEnabled
            }
            // Internal builds skip the tier check; elsewhere the account must be paid and
            // PromoManager must have at least one matching promo marked flagged. The camera answer
            // comes from the cached isCameraAvailable.
            Feature.VIDEO_CAPTURE -> {
                val info = account.info()
                val hasCamera = isCameraAvailable(context)
                val isAccountTierCompatible: Boolean = if (isInternalBuild) {
                    true
                } else {
                    info?.let {
                        val isPaid = info.isPaid
                        val isDebugLoggingEnabled: Boolean = PromoUtil.DEBUG_LOGGING
                        var hasFlaggedPromo = false
                        // Stops at the first flagged promo; an empty promo list leaves
                        // hasFlaggedPromo false, so the feature is off.
                        val iterator = PromoManager.getInstance(context).matchingPromos.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().isFlagged) {
                                hasFlaggedPromo = true
                                break
                            }
                        }
                        isPaid && hasFlaggedPromo
                    } ?: false
                }
                hasCamera && isAccountTierCompatible
            }

            // Uses the uncached hasCamera, so it re-queries the package manager on every call,
            // unlike VIDEO_CAPTURE and MULTISHOT_CAMERA.
            Feature.CAMERA -> hasCamera(context)
            Feature.SKITCH -> true

            // Uses the application context rather than the passed one, and the result is cached in
            // cameraState.
            Feature.MULTISHOT_CAMERA -> isCameraAvailable(Evernote.getAppContext())
            Feature.PAGE_CAMERA -> hasCameraFeature(context) && !isAmazonKindleFire
            Feature.BUSINESS_CARD_CAMERA -> hasCameraFeature(context) && !isAmazonKindleFire
            Feature.TYPE_AHEAD_SEARCH -> true
            Feature.POST_IT -> hasCameraFeature(context) && !isAmazonKindleFire
            Feature.WEB_CLIPPER -> true
            Feature.NEW_DRAWER, Feature.PRICING_DEBUG_LOGGING, Feature.AUTO_CAPTURE -> true
            // A provider counts as missing if it is absent or disabled. For example, GPS off but
            // network enabled gives noGps true and noNetwork false, so the feature is on.
            Feature.LOCATION -> {
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val noGps = lm.getProvider(LocationManager.GPS_PROVIDER) == null ||
                        !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val noNetwork = lm.getProvider(LocationManager.NETWORK_PROVIDER) == null ||
                        !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                !(noGps && noNetwork)
            }
            // Needs the network component's isCe, Play services and a non-YX account;
            // networkComponent() is asserted non-null.
            Feature.RICH_LINKS -> {
                val useCommonEditorPrefValue =
                    ComponentRegistry.get(
                        context,
                        EvernoteComponent::class.java
                    ).networkComponent()!!.isCe
                val hasPlayServices = firebaseHelper.getPlayServicesState().supported
                val isChina = account.info().isYxbjAccount

                // Logs the inputs only outside internal, automation and dev builds; appendAndLog
                // appends the isChina value after the text.
                if (!isInternalOrTest) {
                    LogFormat.appendAndLog(
                        StringBuilder(
                            "isFeatureAvailable - RICH_LINKS - " +
                                    "useCommonEditorPrefValue = $useCommonEditorPrefValue; " +
                                    "hasPlayServices = $hasPlayServices; " +
                                    "isChina "
                        ),
                        isChina,
                        LOG,
                        null
                    )
                }

                useCommonEditorPrefValue && hasPlayServices && !isChina
            }

            // Disabled on devices that BuildInfo reports as low end.
            Feature.CAMERA_PDF_CREATION -> {
                !isLowEndDevice
            }

            Feature.PUBLIC_LINKS -> !account.info().isYxbjAccount
            Feature.FINGERPRINT -> biometricManager!!.supported()
            else -> false
        }
    }

    override val collectionHelper: CollectStatus?
        get() = ServiceLocator.collectAvailableHelper().check()

    /**
     * Both the build check and the flag must hold, so a release build with the flag on does not
     * sleep. Any exception, including an interruption during the sleep, is swallowed and the
     * method returns normally.
     */
    override fun sleepIfTesting(shouldSleep: Boolean, millis: Long) {
        try {
            if ((isInternalBuild || isDevBuild) && shouldSleep) {
                LOG.warnWithThrowable(
                    "sleepForTesting - called from: " + AppConfig.getStackTraceString(6),
                    null
                )
                Thread.sleep(millis)
            }
        } catch (e: Exception) {
            // ignore sleep failure
        }
    }

    /**
     * True for the chromium manufacturer in any letter case, or when the device reports the ARC
     * device-management feature.
     */
    override val isChromeOs: Boolean
        get() {
            return "chromium".equals(Build.MANUFACTURER, ignoreCase = true) ||
                    Evernote.getAppContext().packageManager
                        .hasSystemFeature("org.chromium.arc.device_management")
        }

    /**
     * If reading serviceHost throws, it stays null and the global endpoint from ServerUrls is
     * checked instead.
     */
    override fun isStagingAccount(account: AbstractAccount): Boolean {
        var serviceHost: String? = null
        try {
            serviceHost = account.info().serviceHost
        } catch (t: Exception) {
            // ignore exception
        }
        // On this path, a null ServerUrls instance or endpoint means not staging.
        return if (serviceHost == null) {
            val client = ServerUrls.getInstance()
            val serviceUrl = client?.endpoint
            serviceUrl != null && (serviceUrl.contains("stage") || serviceUrl.contains("app.preprod"))
        } else {
            // With a host, a "stage" or "app.preprod" substring or a CUSTOM_SERVICE value equal to
            // 7 marks staging; a null preference makes let yield null, and == true turns that into
            // false.
            serviceHost.contains("stage") || serviceHost.contains("app.preprod") || Pref.ABTestSettings.CUSTOM_SERVICE.value()
                ?.let {
                    val customValue = it.toInt()
                    customValue == 7
                } == true
        }
    }

    override fun hasActiveSession(): Boolean {
        return ShareTargetStub.getInstance() != null
    }

    /**
     * Defaults to enabled when the key has never been written.
     */
    override fun isMultishotCameraEnabled(context: Context): Boolean {
        val prefs = PreferenceHelper.getPackagePreferences(context)
        return prefs.getBoolean("ENABLE_MULTISHOT_CAMERA", true)
    }

    override val isLowEndDevice: Boolean
        get() = BuildInfo.getInstance(Evernote.getAppContext()).isLowEndDevice()
    override val isDeviceRestricted: Boolean
        get() = BuildInfo.getInstance(Evernote.getAppContext()).isDeviceRestricted()

    /**
     * Stops at the first account that qualifies; with no accounts the result is false.
     */
    override fun isFeatureAvailableForAnyAccount(feature: Feature): Boolean {
        for (acct in AppUtils.accountIterator()) {
            if (isFeatureAvailableForAccount(feature, acct as AbstractAccount)) {
                return true
            }
        }
        return false
    }

    override val isFeatureDisabled: Boolean
        get() = false

    override fun isFeatureAvailableForAccount(
        feature: Feature,
        accountOrNull: AbstractAccount?
    ): Boolean {
        return isFeatureAvailable(Evernote.getAppContext(), feature, accountOrNull)
    }

    /**
     * The first call queries the package manager and stores 1 or 2; later calls return the stored
     * answer without using context.
     */
    override fun hasMicrophone(context: Context): Boolean {
        when (microphoneState) {
            1 -> {
                return true
            }
            2 -> {
                return false
            }
        }

        microphoneState =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                1
            } else {
                2
            }
        return microphoneState == 1
    }

    override fun hasSystemFeature(context: Context, name: String): Boolean {
        return context.packageManager.hasSystemFeature(name)
    }

    /**
     * The answer is cached in permanentMenuState; tablets are always reported as having no
     * permanent menu key.
     */
    override fun hasPermanentMenuKey(context: Context): Boolean {
        when (permanentMenuState) {
            1 -> {
                return true
            }
            2 -> {
                return false
            }
        }

        if (TabletUtils.isTablet()) {
            permanentMenuState = 2
            return false
        }

        // Looked up by reflection, so a platform lacking the method yields null and goes straight
        // to the default.
        val method: Method?
        method = try {
            ViewConfiguration::class.java.getMethod("hasPermanentMenuKey")
        } catch (e: NoSuchMethodException) {
            null
        }
        if (method != null) {
            // method exists in ViewConfiguration and is now set
            val config = ViewConfiguration.get(context)
            try {
                val obj = method.invoke(config)
                // Only a Boolean result is cached and returned; anything else, or an invocation
                // failure, falls through to the default.
                if (obj != null && obj is Boolean) {
                    permanentMenuState = if (obj) 1 else 2
                    return obj
                }
            } catch (t: Exception) {
                // fall back to the default below
            }
        }

        // Reached when the method is missing, returns a non-Boolean or throws; the yes answer is
        // cached, so later calls also return true.
        permanentMenuState = 1

        // assume there is a permanent menu button
        return true
    }

    /**
     * Compares the BUILD_TYPE entry with "automation" case-sensitively, so a null entry gives
     * false.
     */
    override val isAutomationBuild: Boolean
        get() = "automation".equals(
            BuildInfo.getInstance(Evernote.getAppContext()).get(BuildInfo.BuildInfoKey.BUILD_TYPE)
        )

    override val isDevBuild: Boolean
        get() = BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild()

    /**
     * Computed once through hasCamera and kept for the lifetime of the instance.
     */
    override fun isCameraAvailable(context: Context): Boolean {
        if (cameraState == 0) {
            cameraState = if (hasCamera(context)) 1 else 2
        }
        return cameraState == 1
    }

    override fun hasPrimarySession(): Boolean {
        return QMemoShareTarget.getInstance() != null
    }

    /**
     * Returns false at the first account lacking the feature, and also with no accounts, since the
     * flag stays false; two accounts that both qualify give true.
     */
    override fun isFeatureAvailableForAllAccounts(feature: Feature): Boolean {
        var at_least_one_account_checked = false
        for (acct in AppUtils.accountIterator()) {
            if (!isFeatureAvailableForAccount(feature, acct as AbstractAccount)) {
                return false
            }
            at_least_one_account_checked = true
        }
        return at_least_one_account_checked
    }

    /**
     * Wider than isDebugOrTest, which leaves out automation builds.
     */
    override val isInternalOrTest: Boolean
        get() = isInternalBuild || isAutomationBuild || isDevBuild
    override val isInternalBuild: Boolean
        get() = BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()

    /**
     * The same check that PAGE_CAMERA, BUSINESS_CARD_CAMERA and POST_IT use inside
     * isFeatureAvailable.
     */
    override fun isCameraFeatureSupported(context: Context): Boolean {
        return hasCameraFeature(context) && !isAmazonKindleFire
    }

    override fun isAccountRestricted(account: AbstractAccount): Boolean {
        return false
    }
}
