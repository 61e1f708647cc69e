package com.evernote.ui.cooperation.paywall

/** The co-space limit a paywall tells of. */
enum class PayWallType {
    /** The number of spaces the user may create. */
    PAY_WALL_TYPE_SPACE_COUNT
}
