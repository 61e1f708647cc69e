package com.evernote.payment

import androidx.annotation.Keep

/** The "recurring_config" remote setting: where recurring payment is switched on. */
@Keep
class RecurringConfig {
    var enable: Boolean = false
    /** The channels the setting applies to. */
    var channels: List<String>? = null
    /** The build the setting applies to. */
    var versionCode: Long = 0L
}
