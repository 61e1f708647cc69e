/*
 * Sends analytics events for the mind map and outline editors through Tracker. The category comes
 * from the editor's display mode or from the caller. The three Tracker-based methods share one
 * parameter map built from the note id and the account manager's user id. The knowledge-atlas
 * method instead hands off entirely to AppUtils2.
 */
package tracking

import tracking.AnalyticsKey
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.mindmap.MindMapMode
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment
import java.util.EnumMap
import text2.AppUtils2

/*
 * Event tracking helpers for mind map and outline editors.
 */

private fun buildTrackParams(noteId: String?): Map<AnalyticsKey, String?> {
    // EnumMap keeps entries in AnalyticsKey declaration order, and both keys are always set.
    val params = EnumMap<AnalyticsKey, String?>(AnalyticsKey::class.java)
    val key = AnalyticsKey.NOTE_ID
    // A null note id is stored as an empty string, so this entry is never null.
    params[key] = noteId.orEmpty()
    val userIdKey = AnalyticsKey.USER_ID
    // The user id is read again on each call rather than cached.
    params[userIdKey] = ServiceLocator.accountManager()
            .info
            .userId
            .toString()
    return params
}

object EventTracker {
    /**
     * Tracks an event under the outline or mind map category, depending on [displayMode].
     */
    @JvmStatic
    fun trackDisplayModeEvent(
            displayMode: MindMapMode,
            action: String?,
            label: String?,
            noteId: String?
    ) {
        // Only OUTLINE maps to the outline category, and every other mode falls to mind map.
        val category = if (displayMode == MindMapMode.OUTLINE) {
            "supernote_outline"
        } else {
            "supernote_mindmap"
        }
        Tracker.trackEvent(category, action, label, buildTrackParams(noteId))
    }

    @JvmStatic
    fun trackEvent(
            fragment: MindMapBlockEditorFragment,
            action: String?,
            label: String?,
            noteId: String?
    ) {
        // The mode is read from the fragment's LiveData, and a null value, before any mode is
        // posted, selects the mind map category.
        val category = if (fragment.viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            "supernote_outline"
        } else {
            "supernote_mindmap"
        }
        Tracker.trackEvent(category, action, label, buildTrackParams(noteId))
    }

    @JvmStatic
    fun trackCustomEvent(
            category: String?,
            action: String?,
            label: String,
            noteId: String?
    ) {
        Tracker.trackEvent(
                category,
                action,
                label,
                buildTrackParams(noteId)
        )
    }

    @JvmStatic
    fun trackKnowledgeAtlasEvent(category: String?, action: String?, userId: String) =
            AppUtils2.trackKnowledgeAtlasEvent(category, action, userId)
}
