package com.evernote.android.multishotcamera.magic.state

import android.content.pm.PackageManager
import com.evernote.Evernote

/**
 * Whether the device's camera can capture on its own: it needs a back camera with autofocus.
 * Worked out once by init(), off the main thread at app start.
 */
object AutoCaptureCapable {

    @Volatile
    private var capable = false

    @JvmStatic
    fun init() {
        val packageManager = Evernote.getAppContext().packageManager
        capable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
    }

    @JvmStatic
    fun isCapable(): Boolean = capable
}
