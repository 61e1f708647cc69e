/*
 * Connects an activity to a bound settings service and answers setting queries, first from the
 * live service and otherwise from a parcelable snapshot of its values. The constructor restores
 * the snapshot and service level from saved state or a process-wide copy, registers lifecycle
 * callbacks and a service-level receiver, and starts binding. Activity start and stop events
 * rebind and unbind, and destroy removes the receiver and the callbacks. When the connection
 * arrives, the helper builds a new snapshot, stores it on the instance and in the companion, and
 * reports the service level. Two flags defer an unbind that is requested while a bind is still
 * pending.
 */
package com.evernote.android.multishotcamera.util

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.evernote.android.multishotcamera.IMagicCameraAppService
import com.evernote.android.multishotcamera.MagicCameraAppService
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.ServiceLevelReceiver
import com.evernote.android.permission.PermissionTrackerRegistry
import com.evernote.client.AccountUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ScanCardLauncher

import launcher.ActivityLauncher

import logging.Logger2

import logging.TaggedLogger

import java.util.Objects

import tiers.ServiceLevel

/**
 *  This class has access to the service [IMagicCameraAppService] and emulates an access to the app's settings.
 */
open class EvernoteAppHelper {
    /**
     * The activity whose lifecycle drives binding; lifecycle events from any other activity are
     * ignored because each callback checks equality with this one.
     */
    @JvmField
    protected val mActivity: Activity
    @JvmField
    protected val mCallback: Callback?
    private var mIsFromWidget: Boolean = false
    /**
     * Non-null only from onServiceConnected until unbindService clears it; every getter tries it
     * first and falls back to mCache.
     */
    private var mEvernoteAppService: IMagicCameraAppService? = null
    /**
     * Set in bindService and cleared in onServiceConnected; while it is true, bindService does
     * nothing and unbindService only sets mEvernoteAppServiceDisconnecting.
     */
    private var mEvernoteAppServiceConnecting: Boolean = false
    private var mEvernoteAppServiceDisconnecting: Boolean = false
    @JvmField
    protected var mServiceLevelReceiver: ServiceLevelReceiver? = null
    /**
     * Snapshot of service values used when the service is unbound or a call throws
     * RemoteException; it is saved and restored across instance state.
     */
    private var mCache: PrefetchedCache? = null
    @JvmField
    protected var mServiceLevel: ServiceLevel? = null
    /**
     * Local override; when true, isLinkedInSignedIn and isLinkedInTrialActive both return true
     * without asking the service.
     */
    private var mLinkedInTrialActive: Boolean = false

    @JvmField
    protected val mEvernoteAppServiceConnection: ServiceConnection = object : ServiceConnection {
        // Runs the connect steps in order: clear the pending flag, store the binder, pin-lock and
        // register the tracker, honour a deferred unbind, then snapshot and notify.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            TaggedLogger.debug("Service connected")

            mEvernoteAppServiceConnecting = false

            mEvernoteAppService = IMagicCameraAppService.Stub.asInterface(service)
            TrackingHelper.instance(this@EvernoteAppHelper, mEvernoteAppService)

            try {
                if (!mIsFromWidget) {
                    // Skipped for widget launches; it pairs with pinLockOnStop in unbindService,
                    // which checks the same flag.
                    mEvernoteAppService!!.pinLockOnStart(mActivity.localClassName)
                }
            } catch (e: RemoteException) {
                Logger2.Companion.log(6, null, e, null)
            }

            // The tracker is registered before the deferred-disconnect check so that the
            // unbindService call below has something to unregister.
            PermissionTrackerRegistry.getInstance().registerTracker(trackingHelper.mPermissionTracker)

            // handle case when we tried to disconnect before service had a chance to connect
            if (mEvernoteAppServiceDisconnecting) {
                mEvernoteAppServiceDisconnecting = false
                // Both flags are now false and the service is set, so unbindService runs its full
                // teardown path.
                unbindService()
                return
            }

            try {
                // The constructor makes one remote call per field. A RemoteException from any of
                // them skips the assignments, the level update and the callback, and leaves the
                // previous snapshot in place.
                val cache = PrefetchedCache(mEvernoteAppService!!)
                mCache = cache
                // Also kept in the companion, so a helper later created without saved state starts
                // with these values.
                prefetchedCache = cache

                // Never null here because the cache constructor falls back to BASIC. The old level
                // is the one from saved state or from the constructor argument.
                onNewServiceLevel(cache.mServiceLevel!!, mServiceLevel)
                trackingHelper.consumeEvents(mEvernoteAppService)

                if (mCallback != null) {
                    mCallback!!.onServiceConnectionChanged(true)
                }

            } catch (e: RemoteException) {
                Logger2.Companion.log(6, null, e, null)
            }

        }

        // Only notifies the callback; it leaves mEvernoteAppService set, so getters keep calling
        // it and fall back to mCache when a call throws RemoteException.
        override fun onServiceDisconnected(name: ComponentName) {
            TaggedLogger.debug("Service disconnected")
            if (mCallback != null) {
                mCallback!!.onServiceConnectionChanged(false)
            }
        }
    }

    @JvmField
    protected val mLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        // Both calls have their own guards, so running them after the constructor already did
        // neither registers a second receiver nor binds twice.
        override fun onActivityStarted(activity: Activity) {
            if (activity.equals(mActivity)) {
                registerReceiver(mServiceLevel)
                bindService()
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        // Only unbinds; the receiver stays registered until the activity is destroyed.
        override fun onActivityStopped(activity: Activity) {
            if (activity.equals(mActivity)) {
                unbindService()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        // Removes the receiver and this callback object, so the helper stops reacting to lifecycle
        // events once its activity is gone.
        override fun onActivityDestroyed(activity: Activity) {
            if (activity.equals(mActivity)) {
                unregisterReceiver()
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    /**
     * Uses the live value, then the snapshot, then a fixed constant when neither exists.
     */
    val maxNoteSize: Long
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.getMaxNoteSize()

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return if (mCache == null) 4611686018427387903L else mCache!!.mMaxNoteSize
        }

    val preferredResultType: ResultType
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return ResultType.fromId(mEvernoteAppService!!.getPreferredResultTypeValue())

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            // Falls back to ResultType.DEFAULT only when no snapshot exists at all.
            return if (mCache == null) ResultType.DEFAULT else mCache!!.mResultType
        }

    val serviceLevel: ServiceLevel?
        get() = mServiceLevel

    /**
     * Each access re-calls TrackingHelper.instance with the current binder, which is null after
     * unbind.
     */
    val trackingHelper: TrackingHelper
        get() = TrackingHelper.instance(this, mEvernoteAppService)

    val smartTagNames: Bundle?
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.getSmartTagNames()
                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return if (mCache == null) null else mCache!!.mSmartTagNames
        }

    /**
     * True once a snapshot exists, whether it came from saved state, the companion copy or a
     * completed connection.
     */
    val isInitialized: Boolean
        get() = mCache != null

    val isLinkedInSignedIn: Boolean
        get() {
            if (mLinkedInTrialActive) {
                return true
            }

            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.isLinkedInSignedIn()

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return mCache != null && mCache!!.mLinkedInSignedIn
        }

    val isLinkedInTrialActive: Boolean
        get() {
            if (mLinkedInTrialActive) {
                return true
            }

            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.isLinkedInTrialActive()

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return mCache != null && mCache!!.mLinkedInTrialActive
        }

    val isSaveToGalleryEnabled: Boolean
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.isSaveToGalleryEnabled()

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return mCache != null && mCache!!.mSaveToGalleryEnabled
        }

    val isAutoCaptureEnabled: Boolean
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.isAutoCaptureEnabled()

                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            // Unlike the other boolean getters, this one defaults to true when there is no
            // snapshot.
            return mCache == null || mCache!!.mAutoCaptureEnabled
        }

    /**
     * Reads only mServiceLevel and never asks the service, so it reflects the last level set by
     * the constructor, the connection or the receiver.
     */
    val isPremium: Boolean
        get() = (ServiceLevel.PREMIUM == mServiceLevel
                || ServiceLevel.BUSINESS == mServiceLevel
                || ServiceLevel.PRO == mServiceLevel)

    /**
     * The cast throws ClassCastException for any launcher that is not a ScanCardLauncher. For
     * example, if card scan is available, the account is not entitled, its AI level is BASIC and
     * scan is not disabled, the result is true. If card scan is unavailable, the result is
     * isPremium or isLinkedInTrialActive.
     */
    fun isBusinessCardAllowed(activityLauncher: ActivityLauncher): Boolean {
        return if ((activityLauncher as ScanCardLauncher).isCardScanAvailable()) {
            val cardScanEntitled =
                ServiceLocator.accountManager().account.info().isCardScanEntitled()
            // the AI level is only looked at when the account has no card scan entitlement
            val cardScanGranted = cardScanEntitled ||
                    ServiceLocator.accountManager().account.info().aiLevel.value > ServiceLevel.BASIC.value
            if (cardScanGranted) {
                true
            } else {
                val cardScanDisabled =
                    ServiceLocator.accountManager().account.info().isCardScanDisabled()
                !cardScanDisabled
            }
        } else {
            isPremium || isLinkedInTrialActive
        }
    }

    val isPdfCreationAllowed: Boolean
        get() {
            if (mEvernoteAppService != null) {
                try {
                    return mEvernoteAppService!!.isPdfCreationAllowed()
                } catch (e: RemoteException) {
                    Logger2.Companion.log(6, null, e, null)
                }

            }
            return mCache != null && mCache!!.mPdfCreationAllowed
        }

    fun hideLinkedIn(): Boolean {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService!!.hideLinkedIn()
            } catch (e: RemoteException) {
                Logger2.Companion.log(6, null, e, null)
            }

        }
        return mCache != null && mCache!!.mHideLinkedIn
    }

    fun showIncentive(): Boolean {
        if (mEvernoteAppService != null) {
            try { return mEvernoteAppService!!.showIncentive() }
            catch (e: RemoteException) { Logger2.Companion.log(6, null, e, null) }
        }
        return mCache != null && mCache!!.mShowIncentive
    }

    /**
     * Saved values take priority over the arguments. For example, a bundle holding PREMIUM with a
     * BASIC argument yields PREMIUM, and the argument applies only when the bundle has no level.
     */
    @JvmOverloads
    constructor(
        @NonNull activity: Activity,
        @Nullable callback: Callback?,
        @NonNull serviceLevel: ServiceLevel,
        @Nullable savedState: Bundle?,
        isFromWidget: Boolean = false
    ) {
        mActivity = activity
        mCallback = callback
        mIsFromWidget = isFromWidget

        if (savedState != null) {
            mCache = savedState.getParcelable(KEY_CACHE)
            mServiceLevel = savedState.getSerializable(KEY_SERVICE_LEVEL) as ServiceLevel?

            mLinkedInTrialActive = savedState.getBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, false)
        }

        if (mServiceLevel == null) {
            mServiceLevel = serviceLevel
        }

        if (mCache == null) {
            // Falls back to the process-wide snapshot only when the bundle supplied none.
            mCache = prefetchedCache
        }

        TaggedLogger.debug("Created with serviceLevel %s", mServiceLevel)

        // Registration and binding start here as well as in onActivityStarted, so a helper created
        // after its activity has started still connects.
        mActivity.application.registerActivityLifecycleCallbacks(mLifecycleCallbacks)
        registerReceiver(mServiceLevel)
        bindService()
    }

    /**
     * Uses a null callback and a BASIC starting level that saved state can override.
     */
    constructor(
        @NonNull activity: Activity,
        savedState: Bundle?
    ) : this(activity, null, ServiceLevel.BASIC, savedState)

    /**
     * Binds only when idle and unbound. The intent action is the service class name, limited to
     * this app's package.
     */
    protected open fun bindService() {
        if (!mEvernoteAppServiceConnecting && mEvernoteAppService == null) {
            val intent = Intent(MagicCameraAppService::class.java.name)
            intent.setPackage(mActivity.packageName)
            val activityLauncher = ActivityLauncher.Companion.from(mActivity)
            val activityIntent = mActivity.intent
            // The cast throws ClassCastException unless the activity's launcher is a
            // ScanCardLauncher.
            Objects.requireNonNull(activityLauncher as ScanCardLauncher)
            AccountUtils.switchAccount(activityIntent, intent)
            mActivity.bindService(intent, mEvernoteAppServiceConnection, Context.BIND_AUTO_CREATE)
            // Set after the bind call so that repeated bindService calls before onServiceConnected
            // do nothing.
            mEvernoteAppServiceConnecting = true

            TaggedLogger.debug("Service start connection")
        }
    }

    /**
     * Silently ignored when type is null or the service is unbound. It sends the ordinal and does
     * not touch mCache, so fallback reads keep the old value.
     */
    fun setPreferredResultType(type: ResultType?) {
        if (type == null || mEvernoteAppService == null) {
            return
        }

        try {
            mEvernoteAppService!!.setPreferredResultType(type.ordinal)
        } catch (e: RemoteException) {
            Logger2.Companion.log(6, null, e, null)
        }

    }

    /**
     * Only local state; it is written in onSaveInstanceState and never sent to the service.
     */
    fun setLinkedInTrialActive(isLinkedInTrialActive: Boolean) {
        this.mLinkedInTrialActive = isLinkedInTrialActive
    }

    /**
     * mServiceLevel changes at once, but the callback is posted through runOnUiThread. It is
     * reached from both the connection and the broadcast receiver.
     */
    protected open fun onNewServiceLevel(@NonNull newServiceLevel: ServiceLevel, @Nullable oldServiceLevel: ServiceLevel?) {
        TaggedLogger.debug("onNewServiceLevel %s, old %s", newServiceLevel, oldServiceLevel)
        mServiceLevel = newServiceLevel

        if (mCallback != null) {
            mActivity.runOnUiThread {
                mCallback!!.onServiceLevelChanged(newServiceLevel, oldServiceLevel)
            }
        }
    }

    /**
     * There are three cases: while connecting, mark the unbind for onServiceConnected; while an
     * unbind is already pending, do nothing; when connected, release the lock, the tracker and the
     * binding.
     */
    protected open fun unbindService() {
        if (mEvernoteAppServiceConnecting) {
            // we are still in phase of connecting, defer disconnect action
            mEvernoteAppServiceDisconnecting = true
            return
        }

        if (mEvernoteAppServiceDisconnecting) {
            return
        }

        if (mEvernoteAppService != null) {
            try {
                if (!mIsFromWidget) {
                    mEvernoteAppService!!.pinLockOnStop(mActivity.localClassName)
                }
            } catch (e: RemoteException) {
                Logger2.Companion.log(6, null, e, null)
            }

            // Undoes the registration made in onServiceConnected.
            PermissionTrackerRegistry.getInstance().unregisterTracker(trackingHelper.mPermissionTracker)

            mActivity.unbindService(mEvernoteAppServiceConnection)
            TaggedLogger.debug("Service stop connection")
            // Clearing the binder lets bindService bind again on the next start, while mCache
            // stays available to the getters.
            mEvernoteAppService = null
            TrackingHelper.instance(this, mEvernoteAppService)
        }
    }

    /**
     * Keeps at most one receiver. Its callback forwards level broadcasts to onNewServiceLevel and
     * ignores connection changes, and the given level is its starting point.
     */
    protected open fun registerReceiver(serviceLevel: ServiceLevel?) {
        if (mServiceLevelReceiver == null) {
            mServiceLevelReceiver = ServiceLevelReceiver(serviceLevel, object : Callback{
                override fun onServiceLevelChanged(@NonNull newServiceLevel: ServiceLevel, @Nullable oldServiceLevel: ServiceLevel?) {
                    onNewServiceLevel(newServiceLevel, oldServiceLevel)
                }

                override fun onServiceConnectionChanged(connected: Boolean) {
                }
            })
            mActivity.registerReceiver(
                mServiceLevelReceiver, IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
            )

            TaggedLogger.debug("Receiver registered")
        }
    }

    protected open fun unregisterReceiver() {
        if (mServiceLevelReceiver != null) {
            mActivity.unregisterReceiver(mServiceLevelReceiver)
            mServiceLevelReceiver = null

            TaggedLogger.debug("Receiver unregistered")
        }
    }

    /**
     * Writes the keys that the constructor reads back; the snapshot and the level are skipped when
     * null, so a restore then falls back to the companion copy and the argument.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (mCache != null) {
            outState.putParcelable(KEY_CACHE, mCache)
        }

        if (mServiceLevel != null) {
            outState.putSerializable(KEY_SERVICE_LEVEL, mServiceLevel)
        }

        outState.putBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, mLinkedInTrialActive)
    }

    /**
     * onServiceConnectionChanged(true) fires only after a successful snapshot, and
     * onServiceLevelChanged is always delivered through runOnUiThread.
     */
    interface Callback {
        fun onServiceLevelChanged(@NonNull serviceLevel: ServiceLevel, @Nullable oldServiceLevel: ServiceLevel?)

        fun onServiceConnectionChanged(isServiceConnected: Boolean)
    }

    /**
     * Important values from the service to have them available on each orientation change
     * without the need to ask the service all the time.
     */
    private class PrefetchedCache : Parcelable {
        /**
         * Null only when a parcel carries a level value that ServiceLevel.findByValue does not
         * recognise.
         */
        internal val mServiceLevel: ServiceLevel?
        internal val mLinkedInTrialActive: Boolean
        internal val mLinkedInSignedIn: Boolean

        internal val mSmartTagNames: Bundle?
        internal val mSaveToGalleryEnabled: Boolean
        internal val mMaxNoteSize: Long
        internal val mAutoCaptureEnabled: Boolean
        internal val mResultType: ResultType
        internal val mPdfCreationAllowed: Boolean
        internal val mHideLinkedIn: Boolean
        internal val mShowIncentive: Boolean

        /**
         * Any RemoteException from these calls propagates to onServiceConnected. A null tag bundle
         * is replaced with an empty one.
         */
        constructor(@NonNull service: IMagicCameraAppService) {
            mServiceLevel = ServiceLevel.findByValue(service.getServiceLevelValue())
                ?: DEFAULT_SERVICE_LEVEL
            mLinkedInTrialActive = service.isLinkedInTrialActive()
            mLinkedInSignedIn = service.isLinkedInSignedIn()
            mSmartTagNames = service.getSmartTagNames() ?: Bundle()
            mSaveToGalleryEnabled = service.isSaveToGalleryEnabled()
            mMaxNoteSize = service.getMaxNoteSize()
            mAutoCaptureEnabled = service.isAutoCaptureEnabled()
            mResultType = ResultType.fromId(service.getPreferredResultTypeValue())
            mPdfCreationAllowed = service.isPdfCreationAllowed()
            mHideLinkedIn = service.hideLinkedIn()
            mShowIncentive = service.showIncentive()
        }

        /**
         * The read order and widths must match writeToParcel exactly: a presence byte plus an int
         * for the level, ints for most flags, a presence byte plus a bundle, a long, and a byte
         * for the PDF flag.
         */
        private constructor(source: Parcel) {
            if (source.readByte().toInt() == 1) {
                mServiceLevel = ServiceLevel.findByValue(source.readInt())
            } else {
                mServiceLevel = DEFAULT_SERVICE_LEVEL
            }
            mLinkedInTrialActive = source.readInt() == 1
            mLinkedInSignedIn = source.readInt() == 1
            if (source.readByte().toInt() == 1) {
                mSmartTagNames = source.readBundle(javaClass.getClassLoader())
            } else {
                mSmartTagNames = Bundle()
            }
            mSaveToGalleryEnabled = source.readInt() == 1
            mMaxNoteSize = source.readLong()
            mAutoCaptureEnabled = source.readInt() == 1
            mResultType = ResultType.fromId(source.readInt())
            // This flag is a byte on both sides, unlike its neighbours, which are ints.
            mPdfCreationAllowed = source.readByte().toInt() == 1
            mHideLinkedIn = source.readInt() == 1
            mShowIncentive = source.readInt() == 1
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A missing level or tag bundle is written as a zero presence byte; on reading, these
         * become BASIC and an empty Bundle.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (mServiceLevel != null) {
                dest.writeByte(1.toByte())
                dest.writeInt(mServiceLevel.value)
            } else {
                dest.writeByte(0.toByte())
            }
            dest.writeInt(if (mLinkedInTrialActive) 1 else 0)
            dest.writeInt(if (mLinkedInSignedIn) 1 else 0)
            if (mSmartTagNames != null) {
                dest.writeByte(1.toByte())
                dest.writeBundle(mSmartTagNames)
            } else {
                dest.writeByte(0.toByte())
            }
            dest.writeInt(if (mSaveToGalleryEnabled) 1 else 0)
            dest.writeLong(mMaxNoteSize)
            dest.writeInt(if (mAutoCaptureEnabled) 1 else 0)
            dest.writeInt(mResultType.ordinal)
            dest.writeByte((if (mPdfCreationAllowed) 1 else 0).toByte())
            dest.writeInt(if (mHideLinkedIn) 1 else 0)
            dest.writeInt(if (mShowIncentive) 1 else 0)
        }

        companion object {
            /**
             * Used when the service reports an unrecognised level or a parcel has no level.
             */
            private val DEFAULT_SERVICE_LEVEL = ServiceLevel.BASIC

            /**
             * Required so that Bundle.getParcelable can rebuild the snapshot in the constructor.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<PrefetchedCache> = object : Parcelable.Creator<PrefetchedCache> {
                override fun createFromParcel(source: Parcel): PrefetchedCache {
                    return PrefetchedCache(source)
                }

                override fun newArray(size: Int): Array<PrefetchedCache?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private const val KEY_CACHE = "KEY_CACHE"
        private const val KEY_SERVICE_LEVEL = "KEY_SERVICE_LEVEL"
        private const val KEY_LINKED_IN_TRIAL_ACTIVE = "KEY_LINKED_IN_TRIAL_ACTIVE"

        /**
         * Static cache offers a quick access to the most important value, which shouldn't change at any time
         * and won't undergo changes (though that depends on the implementation). The cache is filled
         * after connecting to the service and remains alive as long as this application process.
         */
        private var prefetchedCache: PrefetchedCache? = null
    }

}
