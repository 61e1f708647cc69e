package com.evernote.client.gtm

import app.config.ConfigManager

/** Features the server turns on or off remotely. */
object RemoteFeatures {

    enum class Flag {
        APP_INDEXING, PLUS_TIER, RTE_SYNC_V2;

        /** Read from the remote config under the flag's name in lower case; off until the config says so. */
        fun isEnabled(): Boolean = ConfigManager.getInstance().getConfig(name.lowercase(), false) == true
    }
}
