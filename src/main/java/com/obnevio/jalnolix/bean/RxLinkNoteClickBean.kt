/*
 * Carries a link click: a type code, the target href and a note guid.
 */
package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

@Keep
class RxLinkNoteClickBean {
    var clickType: Int = 0
    var href: String = ""
    var noteGuid: String = ""
}
