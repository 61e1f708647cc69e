package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeEvent

/**
 * The page asks to show the tier carousel, on [serviceLevel] ("plus", "premium", "pro"...) with
 * the [offer] code.
 */
data class ShowTierCarouselEvent(
        val serviceLevel: String? = null,
        val offer: String? = null
) : CeEvent()

/**
 * The page asks to buy: [purchaseType] 0 opens the tier landing on [serviceLevel]; 1, 2 and 4 pay
 * [productCode] through the wallet; 3 buys a resource pack with [offer].
 */
data class PurchaseEvent(
        val purchaseType: Int = 0,
        val productCode: String = "",
        val title: String? = null,
        val templateId: Int = 0,
        val offer: String? = null,
        val serviceLevel: String? = null
) : CeEvent()

/** The page asks to apply the template [templateId]. */
data class ApplyTemplateEvent(
        val templateId: String? = null
) : CeEvent()

/**
 * The page asks to apply one of the user's own templates: the note [noteGuid] that holds it, with
 * its [title].
 */
data class ApplyPersonalTemplateEvent(
        val noteGuid: String? = null,
        val title: String? = null
) : CeEvent()

/** The page asks to open [url] in a browser. */
data class OpenUrlEvent(
        val url: String? = null
) : CeEvent()

/** The page asks to close the gallery. */
class CloseEvent : CeEvent()
