package com.evernote.client.gtm

/**
 * Process-wide holder of the split-test state that the app start sets.
 */
class GtmManager private constructor() {

    /** True when this launch is the first one after the app was upgraded. */
    @Volatile
    private var upgraded = false

    fun setUpgraded(upgraded: Boolean) {
        this.upgraded = upgraded
    }

    companion object {
        private val INSTANCE = GtmManager()

        @JvmStatic
        fun getInstance(): GtmManager = INSTANCE
    }
}
