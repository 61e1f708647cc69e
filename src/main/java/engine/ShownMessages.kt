package engine

import com.evernote.PreferenceHelper

/** Which OEM engine message was shown: the id the engine records in its state file when it shows one. */
object ShownMessages {
    private const val FILE = "OEMEngineStateFile"

    /** Whether [messageId] is the message recorded as shown (oemstate.PrivacyPolicySpan.setShowingMessageId). */
    @JvmStatic
    fun wasShown(messageId: String?): Boolean =
        messageId != null && messageId == PreferenceHelper.getFilePreferences(FILE).getString("ShowingMessageId", null)
}
