/*
 * Holds copied content as resources plus its HTML and plain-text forms.
 */
package com.evernote.note.composer.richtext

import androidx.annotation.Keep

@Keep
data class CopyInfo(val resources: List<Any>, val html: String, val plain: String)
