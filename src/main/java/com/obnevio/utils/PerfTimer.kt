/*
 * Times named steps in wall-clock milliseconds: start stores the current time under a flag in a
 * shared map, and stop logs the elapsed seconds at debug level if that flag was started.
 */
package com.obnevio.utils

import logging.Logger2
import java.util.HashMap

object PerfTimer {
    private val startTimes = HashMap<String, Long>()

    fun start(flag: String) {
        startTimes[flag] = System.currentTimeMillis()
    }

    fun stop(flag: String) {
        val start = startTimes[flag]
        if (start != null) {
            // Converts milliseconds to seconds, e.g. 1500 ms gives 1.5.
            val elapsed = (System.currentTimeMillis() - start) / 1000.0
            val logger = Logger2.DEFAULT
            // priority 3 is the debug level
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "$flag cost time: $elapsed seconds")
            }
        }
    }
}
