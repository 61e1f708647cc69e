package com.evernote.ui.winback

import androidx.annotation.Keep

/** The answer of the client discount call: the offer, if any, under result.discountInfo. */
@Keep
class WinbackOfferResponse {
    var result: Result? = null

    @Keep
    class Result {
        var discountInfo: WinbackOfferBaseStrategy? = null
    }
}
