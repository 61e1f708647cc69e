package com.obnevio.eldaren.activity

/**
 * Result of the reading-time report sent on stop. Once the server has the time, timing restarts
 * at the next resume; after a failure the start time is kept, so the next report covers the
 * unsent time too. May run off the main thread.
 */
internal class ReadingTimeReportCallback(private val activity: BaseSolviraDetailActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            activity.resumeTimeMillis = 0L
        }
    }
}
