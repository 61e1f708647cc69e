@file:JvmName("EventTracker")

package tracking

import analytics.AnalyticsKey
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.mindmap.MindMapMode
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment
import java.util.EnumMap

/*
 * Event tracking helpers for mind map and outline editors.
 */

private fun buildTrackParams(noteId: String?): Map<AnalyticsKey, String?> {
    // EnumMap keeps entries in AnalyticsKey declaration order, so every event sends its parameters
    // in the same order.
    val params = EnumMap<AnalyticsKey, String?>(AnalyticsKey::class.java)
    val key = AnalyticsKey.NOTE_ID
    // A null noteId becomes an empty string, so the NOTE_ID key is always present.
    params[key] = noteId.orEmpty()
    val userIdKey = AnalyticsKey.USER_ID
    params[userIdKey] = ServiceLocator.accountManager()
            .info()
            .userId()
            .toString()
    return params
}

/**
 * Tracks an event under the outline or mind map category, depending on [displayMode].
 */
fun trackDisplayModeEvent(
        displayMode: MindMapMode,
        action: String?,
        label: String?,
        noteId: String?
) {
    val category = if (displayMode == MindMapMode.OUTLINE) {
        "supernote_outline"
    } else {
        "supernote_mindmap"
    }
    Tracker.track(category, action, label, buildTrackParams(noteId))
}

fun MindMapBlockEditorFragment.trackEvent(
        action: String?,
        label: String?,
        noteId: String?
) {
    // Any display mode other than OUTLINE, including a null value, is tracked under the mind map
    // category.
    val category = if (viewModel.displayMode.value == MindMapMode.OUTLINE) {
        "supernote_outline"
    } else {
        "supernote_mindmap"
    }
    Tracker.track(category, action, label, buildTrackParams(noteId))
}

fun trackCustomEvent(
        category: String?,
        action: String?,
        label: String,
        noteId: String?
) {
    Tracker.track(
            category,
            action,
            label,
            buildTrackParams(noteId)
    )
}
