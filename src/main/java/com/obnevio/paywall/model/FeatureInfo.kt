package com.obnevio.paywall.model

/** One privilege shown in the feature dialog: its icon, title and description. */
class FeatureInfo(val icon: Int, val title: String, val desc: String) {

    /** Which membership's privileges the dialog lists. */
    enum class Channel {
        PEANUT,
        AI
    }
}
