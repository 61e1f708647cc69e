package com.obnevio.mindmap.analytics

import com.evernote.util.ServiceLocator
import tracking.AnalyticsKey

/**
 * Fills analytics params for outline mode with screen mode_outline, which differs from the
 * mindmap_outline screen used by logMindMapEvent, plus the given label and USER_ID and NOTE_ID
 * properties.
 */
internal class OutlineEditorBlock(
  private val label: String,
  private val noteId: String
) : (AnalyticsParams) -> Unit {
  override fun invoke(ap: AnalyticsParams) {
    ap.screen = "mode_outline"
    ap.label = label
    ap.addProperty(AnalyticsKey.USER_ID to ServiceLocator.accountManager().getAccount().userId.toString())
    ap.addProperty(AnalyticsKey.NOTE_ID to noteId)
  }
}
