package com.evernote.util

import android.content.Context
import app.collect.CollectStatus
import app.worker.BuildInfo
import com.evernote.client.AbstractAccount

/**
 * Feature checks: build type, device hardware and which features an account may use.
 */
interface Features {

    /**
     * Features whose availability depends on the account, the device or remote flags.
     */
    enum class Feature {
        APP_INDEXING, AUTO_CAPTURE, BUSINESS_CARD_CAMERA, CAMERA, CAMERA_PDF_CREATION, CONTEXT,
        DOCUMENT_PDF_SEARCH, FINGERPRINT, IN_NOTE_SEARCH, LOCATION, MULTISHOT_CAMERA, NEW_DRAWER,
        OFFLINE_NOTEBOOK, OPENID_GOOGLE, PAGE_CAMERA, PDF_ANNOTATION, PLUS_TIER, POST_IT,
        PRICING_DEBUG_LOGGING, PUBLIC_LINKS, RICH_LINKS, RTE_SYNC_V2, SKITCH, SMART_LOCK_SAVE,
        TYPE_AHEAD_SEARCH, VIDEO_CAPTURE, WEB_CLIPPER, WORKSPACES
    }

    val isDebugOrTest: Boolean

    /** Whether debug logging is on: in internal and dev builds. */
    val isLoggingEnabled: Boolean
        get() = isDebugOrTest

    val collectionHelper: CollectStatus?
    val isChromeOs: Boolean
    val isLowEndDevice: Boolean
    val isDeviceRestricted: Boolean
    val isFeatureDisabled: Boolean
    val isAutomationBuild: Boolean
    val isDevBuild: Boolean
    val isInternalOrTest: Boolean
    val isInternalBuild: Boolean

    fun sleepForTesting(millis: Long)

    fun sleepIfTesting(shouldSleep: Boolean, millis: Long)

    fun isFeatureAvailable(context: Context, feature: Feature, accountOrNull: AbstractAccount?): Boolean

    fun isFeatureAvailableForAccount(feature: Feature, accountOrNull: AbstractAccount?): Boolean

    fun isFeatureAvailableForAnyAccount(feature: Feature): Boolean

    fun isFeatureAvailableForAllAccounts(feature: Feature): Boolean

    fun isStagingAccount(account: AbstractAccount): Boolean

    fun isAccountRestricted(account: AbstractAccount): Boolean

    fun hasActiveSession(): Boolean

    fun hasPrimarySession(): Boolean

    fun isMultishotCameraEnabled(context: Context): Boolean

    fun hasMicrophone(context: Context): Boolean

    fun hasSystemFeature(context: Context, name: String): Boolean

    fun hasPermanentMenuKey(context: Context): Boolean

    fun isCameraAvailable(context: Context): Boolean

    fun isCameraFeatureSupported(context: Context): Boolean

    fun isReleaseBuild(): Boolean = !isInternalOrTest

    fun isDebugBuild(): Boolean = isDevBuild

    /** The build_prop properties name a beta build. */
    fun isBetaBuild(): Boolean = "beta".equals(ServiceLocator.releaseProperties().get(BuildInfo.BuildInfoKey.BUILD_TYPE), ignoreCase = true)

    /** The build_prop properties name a CI build. */
    fun isCiBuild(): Boolean = "ci".equals(ServiceLocator.releaseProperties().get(BuildInfo.BuildInfoKey.BUILD_TYPE), ignoreCase = true)

    fun isDebug(): Boolean = isDevBuild

    fun isDeveloperMode(): Boolean = isInternalOrTest

    fun isDebugLoggingEnabled(): Boolean = isInternalOrTest

    fun isVerboseLogging(): Boolean = isInternalOrTest

    fun isWebDebugEnabled(): Boolean = isInternalOrTest

    /** Memory info is dumped around camera captures only in internal and test builds. */
    fun shouldLogMemory(): Boolean = isInternalOrTest

    /** A menu resource that fails to inflate is skipped outside debug and test builds (they throw). */
    val isSafeInflateEnabled: Boolean
        get() = !isDebugOrTest

    /** Binding a mobile number needs a signed-in account. */
    val isBindMobileEnabled: Boolean
        get() = hasActiveSession()

    /** The editor's command console (CE commands) is offered in internal and test builds, as the web debugging is. */
    fun isCeEnabled(): Boolean = isInternalOrTest

    /** Exporting a note's attachments is hidden on restricted devices (reading chosen: the device restriction flag). */
    fun isAttachmentExportHidden(): Boolean = isDeviceRestricted

    fun isAudioRecordingSupported(context: Context?): Boolean =
        hasMicrophone(context ?: com.evernote.Evernote.getAppContext())

    fun isCameraEnabled(account: AbstractAccount?): Boolean =
        isFeatureAvailable(com.evernote.Evernote.getAppContext(), Feature.CAMERA, account)

    /** Collect is on when its availability check finds no reason against it. */
    fun isCollectEnabled(): Boolean = ServiceLocator.collectAvailableHelper().check() == null

    /** StrictMode checks run in dev builds only. */
    fun isStrictModeEnabled(): Boolean = isDevBuild

    /** Onboarding notifications are left out of automation builds (test runs); the account holds no such flag. */
    fun shouldSkipOnboarding(account: AbstractAccount): Boolean = isAutomationBuild

    /** Inactivity notifications are left out of automation builds too, as onboarding ones are; the account holds no such flag. */
    fun isInactiveNotificationDisabled(account: AbstractAccount): Boolean = isAutomationBuild

    /** Test overrides (A/B settings such as the device override) apply in internal and test builds only. */
    fun isTestOverrideEnabled(): Boolean = isInternalOrTest
}
