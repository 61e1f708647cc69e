/*
 * Captures the CommentQuoteStatus type so QuoteStatusBlock's Gson call can deserialize it.
 */
package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.google.gson.reflect.TypeToken

internal class QuoteStatusType : TypeToken<CommentQuoteStatus>()
