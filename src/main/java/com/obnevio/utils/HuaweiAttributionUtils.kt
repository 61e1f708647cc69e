/*
 * Sends a device attribution report to a tracking server. scheduleUpload waits three seconds on an
 * IO scheduler, then OaidInitAction initialises the device id manager with a certificate from
 * config and asks it for an id, passing the result to uploadToServer. uploadToServer posts a form
 * with that id, the Android id and an environment flag, and leaves the reply to
 * HuaweiUploadCallback. Failures are caught and logged rather than thrown.
 */
package com.obnevio.utils

import android.content.Context
import com.evernote.Evernote
import com.evernote.ui.helper.Login
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.deviceid.util.DeviceIdManager
import app.config.ConfigManager as ConfigurationManager
import logging.Logger2
import network.HttpClient
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody

object HuaweiAttributionUtils {
    fun scheduleUpload(context: Context?) {
        // A null context skips the upload; the context is not used beyond this check.
        if (context == null) return
        io.reactivex.Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(OaidInitAction, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private object OaidInitAction : io.reactivex.functions.Consumer<Long> {
        override fun accept(t: Long) {
            runCatching {
                DeviceIdManager.Companion.getInstance()
                        .init(Evernote.getInstance()!!, ConfigurationManager.getInstance().getConfig("oaid_cert", "")) // init oaid data

                DeviceIdManager.Companion.getInstance().getDeviceId { deviceId -> uploadToServer(deviceId) }
            }.exceptionOrNull()?.run {
                // If initialisation or the id request throws, a report is still sent, with an
                // empty oaid.
                uploadToServer("")
                val logger = Logger2.instance
                if (logger.isLoggable(5, null)) {
                    logger.log(5, null, this, "【设备唯一标识】 归因查询到deviceid异常")
                }
            }
        }
    }

    private fun uploadToServer(oaid: String) {
        try {
            val host = Login.getInstance().selectedBootstrapServiceHost

            // The environment is stage when the selected bootstrap host contains stage, otherwise
            // app; a null host means app.
            val isStageEnv = if (host != null) {
                Login.getInstance().selectedBootstrapServiceHost.contains("stage")
            } else false

            val msg = "华为归因查询【oaid】：$oaid"
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "【设备唯一标识】 $msg")
            }

            // The timing fields are always sent as zeros and iad as empty.
            val body: RequestBody = FormBody.Builder()
                    .add("bundleid", "com.obnevio.eldaren")
                    .add("deviceid", ScreenUtils.getAndroidId())
                    .add("oaid", oaid)
                    .add("env", if (isStageEnv) "stage" else "app")
                    .add("enter_ag_time", "0")
                    .add("install_finish_time", "0")
                    .add("start_download_time", "0")
                    .add("iad", "")
                    .build()


            val request = Request.Builder()
                    .url("https://tracking.example/api/v1/huawei/adservice")
                    .post(body)
                    .build()

            // enqueue returns at once, and the callback handles the reply on OkHttp's thread.
            HttpClient.getInstance().okHttpClient.newCall(request).enqueue(HuaweiUploadCallback())
        } catch (e: Exception) {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "HuaWeiAttributionUtils uploadToServer exception: ${e.message}")
            }
        }
    }
}
