package engine

import oemstate.OEMEngineClock

/** Settings of the message engines (the OEM engine's default refresh rate). */
class EngineSettings private constructor() {

    /** The refresh rate, in minutes, used when a response gives none: the OEM engine clock's default. */
    fun getDefaultRefreshRateMinutes(): Int = OEMEngineClock.DEFAULT_RATE_MINUTES

    companion object {
        private val INSTANCE = EngineSettings()

        @JvmStatic
        fun getInstance(): EngineSettings = INSTANCE
    }
}
