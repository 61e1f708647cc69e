/*
 * Passes each event straight to the matching AppUtils2 method, unchanged; @JvmStatic lets Java
 * call these directly on the class.
 */
package tracker

import text2.AppUtils2

/** Knowledge-graph and note-link events, logged through the app's tracker. */
object GraphTracker {

    /**
     * userId is non-null, so a Java caller passing null fails before AppUtils2 is reached.
     */
    @JvmStatic
    fun trackKnowledgeAtlasEvent(category: String?, action: String?, userId: String) =
        AppUtils2.trackKnowledgeAtlasEvent(category, action, userId)

    @JvmStatic
    fun trackBidiEvent(category: String?, action: String?, userId: String) =
        AppUtils2.trackBidiEvent(category, action, userId)

    @JvmStatic
    fun trackBidiNoteEvent(action: String?, label: String?, userId: String) =
        AppUtils2.trackBidiNoteEvent(action, label, userId)
}
