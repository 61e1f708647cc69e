/*
 * Gathers settings in the Builder, whose setters each return the builder so calls chain; build
 * copies the current values into a new SdkConfig that cannot change afterwards, for Sdk.init to
 * store.
 */
package sdk

import sdkcontext.ContextHolder

/** What [Sdk.init] sets up: debug checks, logging, error reporting, and the app context. */
class SdkConfig private constructor(
    val debugEnabled: Boolean,
    val loggingEnabled: Boolean,
    val reportingEnabled: Boolean,
    val contextHolder: ContextHolder?
) {
    /**
     * Every flag starts false and the context holder null, so any setting not given stays off or
     * absent.
     */
    class Builder {
        private var debugEnabled = false
        private var loggingEnabled = false
        private var reportingEnabled = false
        private var contextHolder: ContextHolder? = null

        fun setDebugEnabled(enabled: Boolean) = apply { debugEnabled = enabled }

        fun setLoggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }

        fun setReportingEnabled(enabled: Boolean) = apply { reportingEnabled = enabled }

        fun setContextHolder(holder: ContextHolder) = apply { contextHolder = holder }

        fun build() = SdkConfig(debugEnabled, loggingEnabled, reportingEnabled, contextHolder)
    }
}
