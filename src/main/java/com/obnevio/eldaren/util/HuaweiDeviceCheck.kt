/*
 * Detects a device family through two lazily cached checks, each run at most once per process:
 * reading a system property through getprop, and a reflective brand query on a system class.
 * Either check being true makes isHuaweiFamily true.
 */
package com.obnevio.eldaren.util

import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object HuaweiDeviceCheck {

    private val emuiDevice: Boolean by lazy {
        var line = ""
        var input: BufferedReader? = null
        try {
            val process = Runtime.getRuntime().exec("getprop ro.build.version.emui")
            input = BufferedReader(InputStreamReader(process.inputStream), 1024)
            line = input.readLine()
            input!!.close()
        } catch (ignore: IOException) {
        } finally {
            try {
                input?.close()
            } catch (ignore: IOException) {
            }
        }
        // Any non-empty first line of output counts as the property being set.
        !TextUtils.isEmpty(line)
    }

    private val harmonyDevice: Boolean by lazy {
        try {
            val clz = Class.forName("com.huawei.system.BuildEx")
            // Any failure, including a missing class or method, falls through to false.
            val ret = clz.getMethod("getOsBrand").invoke(clz).toString()
            return@lazy ("Harmony".equals(ret, true))
        } catch (ignore: Throwable) {
        }
        return@lazy false
    }

    fun isHuaweiFamily(): Boolean {
        return emuiDevice || harmonyDevice
    }

}
