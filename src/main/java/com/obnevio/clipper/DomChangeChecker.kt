package com.obnevio.clipper

import logging.Logger2 as Logger

/**
 * Called with each timestamp polled from the page; a value not above lastBodyModified means DOM
 * changes have settled.
 */
class DomChangeChecker(private val clipper: WebViewClipper) : (String) -> Unit {
    override fun invoke(result: String) {
        try {
            // Parsing through Float accepts decimal text such as "12.0"; unparsable input is only
            // logged.
            val now = result.toFloat().toLong()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "checking whether dom change has completed at $now")
            }
            // 1.时间戳没有再增长，说明 DOM 变化已结束，停止检查
            if (now <= clipper.lastBodyModified) {
                clipper.compositeDisposable.delete(
                    clipper.domChangeDisposable!!
                )
                clipper.domChangeDisposable?.dispose()
                clipper.startClipping()
            } else {
                // 2.时间戳仍在增长，记录最新的 DOM 变化时间
                clipper.lastBodyModified = now
            }
        } catch (ex: Exception) {
            Logger.logIfLoggable(6, null, ex, null)
        }
    }
}
