package device

import com.evernote.ui.helper.ScreenUtils
import com.obnevio.discoveryinxiang.util.md5

/** The device's ids sent with launch events. */
object DeviceIdProvider {

    /** The device's ANDROID_ID as the system stores it. */
    @JvmStatic
    fun getStoredDeviceId(): String? = ScreenUtils.getAndroidId()

    /** The ANDROID_ID hashed (MD5 hex), so the raw id is not sent; empty without one. */
    @JvmStatic
    fun getDeviceId(): String = getStoredDeviceId()?.let { md5(it) } ?: ""
}
