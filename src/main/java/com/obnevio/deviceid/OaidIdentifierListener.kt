/*
 * Requests the OAID through MdidSdkHelper and delivers it to queued callbacks. init tries the
 * certificate setup until it succeeds once, queues the caller's callback, then starts the SDK
 * query with this object as listener. A failure result code ends the attempt at once, while other
 * codes wait for the SDK to call onSupport. Both paths drain the queue through notifyCallbacks,
 * passing the OAID or an empty string. Each callback is removed before it is invoked, so it runs
 * at most once.
 */
package com.obnevio.deviceid

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.obnevio.deviceid.util.DeviceIdManager
import logging.Logger2 as Logger
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class OaidIdentifierListener : IIdentifierListener {
    /**
     * Becomes true only when InitCert returns true, so a failed or throwing attempt is retried on
     * the next init.
     */
    private val initialized = AtomicBoolean(false)
    private val callbacks = lazy {
        Collections.synchronizedList(mutableListOf<(String) -> Unit>())
    }

    /**
     * 初始化
     * @param callback 结果回调监听，保证只会回调一次有效结果
     */
    fun init(callback: (String) -> Unit) {
        //初始化证书
        if (!initialized.get()) {
            try {
                initialized.set(MdidSdkHelper.InitCert(DeviceIdManager.getInstance().context, DeviceIdManager.getInstance().getCertificate()))
            } catch (e: Throwable) {
                logWarn("证书初始化异常", e)
            }
            if (!initialized.get()) logWarn("证书初始化失败")
        }
        //注册监听
        callbacks.value.add(callback)
        //发起查询，调用异常时按结果码1处理
        val errorCode = try {
            MdidSdkHelper.InitSdk(DeviceIdManager.getInstance().context, false, true, false, false, this@OaidIdentifierListener)
        } catch (e: Throwable) {
            logWarn("初始化sdk异常", e)
            null
        } ?: 1
        when (errorCode) {
            1008615 -> logInitFailure("sdk调用出错")
            1008616 -> logInitFailure("证书未初始化或证书无效")
            1008611 -> logInitFailure("不支持的设备厂商")
            1008612 -> logInitFailure("不支持的设备")
            1008613 -> logInitFailure("加载配置文件出错")
            // These two codes only log; delivery waits for onSupport.
            1008614 -> logInitSuccess("获取接口是同步的")
            1008610 -> logInitSuccess("获取接口是同步的")
            else -> logInitFailure("未知的结果码:$errorCode")
        }

    }

    private fun logInitSuccess(result: String) {
        logWarn("【初始化sdk成功】$result")
    }

    private fun logInitFailure(result: String) {
        logWarn("【初始化sdk失败】$result")
        notifyCallbacks("")
    }

    // 日志级别5，统一加上设备唯一标识前缀
    private fun logWarn(msg: String, e: Throwable? = null) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, e, "【设备唯一标识】 $msg")
        }
    }

    /**
     * 回调方法，supplier为空时按初始化失败处理
     */
    override fun onSupport(oaidSupplier: IdSupplier?) {
        oaidSupplier?.run {
            notifyCallbacks(oaid)
            logWarn("【初始化sdk成功】oaid:$oaid")
        } ?: logInitFailure("supplier为null")

    }

    @Synchronized
    private fun notifyCallbacks(oaid: String?) {
        val realOaid = oaid ?: ""
        // Loops until the list is empty, so callbacks added by concurrent init calls during the
        // drain are also served.
        while (callbacks.value.isNotEmpty()) {
            callbacks.value.removeFirstOrNull()?.invoke(realOaid)
        }
    }
}
