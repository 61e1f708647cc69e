package com.evernote.ui.helper

import android.content.Context

/** Questions about the apps installed on the device. */
object PackageUtil {
    /** True when an app with this package name is installed. */
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        ScreenUtils.isPackageInstalled(context, packageName)
}
