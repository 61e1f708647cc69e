package com.obnevio.home.bean

import androidx.annotation.Keep
import com.evernote.ui.helper.ScreenUtils

@Keep
class RequestADsParams {
    /**
     * Set once at construction; bundleid is always "android".
     */
    val deviceid: String = ScreenUtils.getAndroidId()
    val bundleid: String = "android"
    var iad: String = ""
    var env: String = ""
    /**
     * The three time fields stay null until a caller sets them.
     */
    var enter_ag_time: String? = null
    var install_finish_time: String? = null
    var start_download_time: String? = null
    override fun toString(): String {
        return "RequestADsParams(deviceid='$deviceid', bundleid='$bundleid', iad='$iad', env='$env', enter_ag_time=$enter_ag_time, install_finish_time=$install_finish_time, start_download_time=$start_download_time)"
    }
}
