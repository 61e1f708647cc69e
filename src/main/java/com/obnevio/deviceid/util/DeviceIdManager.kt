/*
 * Hands a device identifier to a callback, trying the in-memory value first, then private shared
 * preferences, and only then a supplier chosen by API level. Call init with an Application and
 * appId before getDeviceId or getContext. Otherwise checkInitialized throws, and getDeviceId only
 * logs the error without calling back. Every delivered id, including an empty one, is written back
 * to preferences, so a later non-empty result stops the lookup at the cache.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.obnevio.deviceid.DeviceIdConstants
import com.obnevio.deviceid.OaidIdentifierListener
import logging.Logger2
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
class DeviceIdManager private constructor() {
    // 安卓api 26 以上支持 OAID_SDK
    private val oaidSupplier: Lazy<OaidIdentifierListener> = lazy { OaidIdentifierListener() }

    // 安卓api 26 以下 使用空字符串生成唯一标识
    private val emptyIdSupplier: Lazy<DeviceIdConstants> = lazy { DeviceIdConstants() }

    /**
     * Memory tier of the lookup; after the first preferences read it may hold "", which
     * loadDeviceId treats as a miss.
     */
    private var cachedDeviceId: String? = null

    /**
     * Set by init; while it is null, getContext, getCertificate and getDeviceId all fail in
     * checkInitialized.
     */
    internal var context: Context? = null

    /**
     * When this is null or empty, getCertificate returns the embedded PEM text instead.
     */
    private var appId: String? = null

    @Volatile
    private var nativeLoaded = AtomicBoolean(false)

    companion object {
        @Volatile
        private var instance: DeviceIdManager? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two racing threads from each creating one.
        fun getInstance(): DeviceIdManager {
            return instance ?: synchronized(this) {
                instance ?: DeviceIdManager().also {
                    instance = it
                }
            }
        }
    }

    /**
     * The callback runs before persisting. A null id becomes "" for both, so a supplier returning
     * null stores "", and the next lookup queries the supplier again.
     */
    private fun deliverDeviceId(deviceId: String?, onGetDeviceId: (deviceId: String) -> Unit) {
        Logger2.i { "【设备唯一标识】 查询唯一标识结果=${deviceId}" }
        onGetDeviceId(deviceId ?: "")
        SingletonHolder.getInstance()
        DeviceIdManager.getInstance().getContext()
            .getSharedPreferences("obnevio_device_id", Context.MODE_PRIVATE)
            .edit().putString("device_id", deviceId ?: "").apply()
    }

    private fun checkInitialized() {
        if (context == null) {
            throw IllegalStateException("please initialize first")
        }
    }

    /**
     * 读取设备唯一标识
     */
    private fun loadDeviceId(onGetDeviceId: (deviceId: String) -> Unit) {
        // Copied to a local so the null-or-empty check applies to a stable value.
        val deviceId = cachedDeviceId
        if (!deviceId.isNullOrEmpty()) {
            Logger2.i { "【设备唯一标识】 内存deviceId中读取唯一标识" }
            deliverDeviceId(cachedDeviceId, onGetDeviceId)
            return
        }

        SingletonHolder.getInstance()
        val cache =
            DeviceIdManager.getInstance().getContext()
                .getSharedPreferences("obnevio_device_id", Context.MODE_PRIVATE)
                .getString("device_id", "") ?: ""
        // Assigned even when empty, so a blank stored value still falls through to the suppliers
        // below.
        cachedDeviceId = cache
        if (cache.isNotEmpty()) {
            Logger2.i { "【设备唯一标识】 本地持久化中读取唯一标识" }
            deliverDeviceId(cachedDeviceId, onGetDeviceId)
            return
        }

        // Below API 26 no supplier is queried, and the result is always "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger2.i { "【设备唯一标识】 EmptyIdSupplier读取唯一标识" }
            // the empty supplier always reports an empty id
            emptyIdSupplier.value
            deliverDeviceId("", onGetDeviceId)
        } else {
            Logger2.i { "【设备唯一标识】 OAIDSupplier读取唯一标识" }
            // On this path the id comes back through the lambda given to the supplier's init, and
            // that lambda is what delivers and persists it.
            oaidSupplier.value.apply {
                init {
                    deliverDeviceId(it, onGetDeviceId)
                }
            }
        }
    }

    fun getContext(): Context {
        checkInitialized()
        return requireNotNull(context)
    }

    /**
     * Returns appId when it is set, otherwise the built-in certificate text; appId is logged
     * either way.
     */
    fun getCertificate(): String {
        checkInitialized()
        Logger2.i { "【设备唯一标识】 【证书】$appId" }
        return if (appId.isNullOrEmpty()) {
            "-----BEGIN CERTIFICATE-----\nMIIFlzCCA3+gAwIBAgICQzkwDQYJKoZIhvcNAQELBQAwgYAxCzAJBgNVBAYTAkNO\nMRAwDgYDVQQIDAdCZWlqaW5nMQwwCgYDVQQKDANNU0ExETAPBgNVBAsMCE9BSURf\nU0RLMR4wHAYDVQQDDBVjb20uYnVuLm1paXRtZGlkLnNpZ24xHjAcBgkqhkiG9w0B\nCQEWD21zYUBjYWljdC5hYy5jbjAeFw0yMzAyMjEwOTA0MjZaFw0yNDAyMjIwOTA0\nMjZaMIGJMQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwH\nQmVpamluZzERMA8GA1UECgwIeWlueGlhbmcxHzAdBgNVBAMMFmNvbS55aW54aWFu\nZy5rb2xsZWN0b3IxIjAgBgkqhkiG9w0BCQEWE2xpdXpoZUB5aW54aWFuZy5jb20w\nggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCyGC9T3GW4BSsvnVNqb8+H\nlnjJAQvTPd7H13m1f945uUsUYYMaaZuICYjb4qefZUyQgyxBUTYfBOTpE7ccdcNo\nZgCp05RTng30zvkc4pjawJIkNeIC2NGlN7RquO4Ka/06LSuq5N+bfL78E0MwZAin\noxSswf/yNY5R1LJ2b3I7BnW7rVSb7KbB0Q4z5KmuJ04hPVl7BtSdfVnvnRVTBDRm\n/cMgyupEl+CCGW8HUejzPHdHeHRK1rx7fuwQI+5jgMmDYRNXZD4AmJ0vClurQR5a\nvN2xOuxB8HbtB+lQitsNnQCvYY1Xp4s7FtfmT6JzDNQ//vRgXxYrOaVFfoY/ugrO\n+SfZtqej+mdKR3KgOaAA75t8zcJfM6WGrbPJl3xHc2bhD4kGwRkTAcHJ7WQOIrWz\n85CPCfIoYh8nZlBlsCNamJJh6Pl2nAtmnfMtDuYZJo/2QK6J/KFtywsYIekU6fiR\nsJaaunBf5sD9IxbvJcRRB+HRCsySKYEg8z7Xlh90fHimfUgT0Gt44/o+nzPh7Cq9\nAy6dWtMxYFx78Z1epapOJdUNpZWIET8wQHriJmbJ18TlidGRAW85kW2ka2cr4u6E\nd68JQa+nN+kbS0dDeuvOBGOsiqqCy5aeA0oz88HRWWIga02PLTZbEs4PdYrNzHWC\nISjnk34KpwwxYJUn6Zpy1wIDAQABoxAwDjAMBgNVHRMBAf8EAjAAMA0GCSqGSIb3\nDQEBCwUAA4ICAQCdJcSUfjRfMlCfiD+Yzbd8Or1h8N05zpmgSUJfYs5EitcWfz57\n5wwwRJInvjDfB5ED61xDKObyfJWRtSb+1XpZyXPaftXdDDd+0ur/V7I++bnhrCpQ\n44CBlYRhQe6PU9wmCz0NQ1Wkfpx0aJcwwWqr0xSfqcFO8lPVfgt5ZxRDSTlKSQYj\nGsXu8R0Qb0mmLFNk2XnYlvFVAwf/W3dKpcJk/aVAQH/cg5dNVHuUVnqodV6VSCdi\nmTsCjQusE0z7s93uqW4UbiR8wnBrb1FNUT4T1+hCj0PZwvCqtvpykHankJ024KoZ\nRsI2QpHzlBsvaWPATYyUloLzxakH9+FsG5Z2gIpUKRONI65ybdoHvDvpK8D1ULgc\nkyap8SeCWbdCTVy/pKzYYBQavuQBrBnJ4WiPO4c4iyaZR6jyYLSpECuxp0oVb8+V\n8gEMpwupvJENuKAppri0xRLGMa29UXjIPVdb4iKzdY58scMfGxOp/BJ6/Fr94C7g\nELErTl1WnL0B+kGsHKbQgBOXkblbNVaAOAbj4R0qbrSrpMbO6i4tLHLEKbDcL5m1\nojn0VIIkF2/9aNuNxvsGfrNaYzYFqrx1lP1LkVWPrSbeWrrhsPKFDk/bGKCm+Is+\nX59FJ/v4/ug+p1DT8XlXcE/c6U7Kwtht2ojOCpsk42UVHCj9vARin9TyBg==\n-----END CERTIFICATE-----\n"
        } else {
            requireNotNull(appId)
        }
    }

    /**
     * 初始化
     */
    @Synchronized
    fun init(context: Application, appId: String) {
        // context and appId are assigned before the library load. They stay set even if loading
        // throws, and the error is only logged.
        try {
            this.context = context
            this.appId = appId
            // The flag is set only after loadLibrary returns. A failed load leaves it false, so
            // the next init tries again, and @Synchronized keeps concurrent calls from loading
            // twice.
            if (!nativeLoaded.get()) {
                System.loadLibrary("msaoaidsec")
                nativeLoaded.set(true)
            }
        } catch (t: Throwable) {
            Logger2.w(t) { "【设备唯一标识】 【初始化异常】" }
        }
    }

    /**
     * Errors from checkInitialized or the lookup are logged, and then the callback is never
     * invoked.
     */
    fun getDeviceId(onGetDeviceId: (deviceId: String) -> Unit) {
        try {
            checkInitialized()
            loadDeviceId(onGetDeviceId)
        } catch (t: Throwable) {
            Logger2.w(t) { "【设备唯一标识】 【查询设备唯一标识异常】" }
        }
    }
}
