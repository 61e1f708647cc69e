package com.evernote.ui.winback

import androidx.annotation.Keep

/** One discount offer as the marketing service describes it: its grade, image and landing page. */
@Keep
open class WinbackOfferBaseStrategy {
    var groupName: String? = null
    var discountImageUrl: String? = null
    var discountUrl: String = ""
}
