package space

import android.content.Intent
import com.evernote.client.AbstractAccount
import share.NoteType

/**
 * Builds the broadcast that tells open note lists and editors a note changed (NOTE_UPDATED_INTERNAL,
 * keyed by the note's "guid"), with what happened to it as extras.
 */
class NoteEventBuilder {
    private val intent = Intent(ACTION)

    fun setGuid(guid: String?) = apply { intent.putExtra("guid", guid) }

    fun setAction(action: Int) = apply { intent.putExtra("note_action", action) }

    fun setEventType(type: Int) = apply { intent.putExtra("event_type", type) }

    fun setDraft(draft: Boolean) = apply { intent.putExtra("is_draft", draft) }

    /** Marks the event as one of a typed note, and names the note's content class when known. */
    fun setTypeFlags(typed: Boolean, type: NoteType?) = apply {
        intent.putExtra("is_typed", typed)
        type?.let { intent.putExtra(NoteType.EXTRA_CONTENT_CLASS, it.key) }
    }

    fun setValue(value: String?) = apply { intent.putExtra("value", value) }

    fun setErrorCode(code: Int) = apply { intent.putExtra("error_code", code) }

    fun setUpdated(updated: Long) = apply { intent.putExtra("updated", updated) }

    fun setReminderSet(set: Boolean) = apply { intent.putExtra("reminder_set", set) }

    fun setAccount(account: AbstractAccount) = apply { intent.putExtra("user_id", account.userId) }

    fun build(): Intent = Intent(intent)

    companion object {
        const val ACTION = "com.obnevio.action.NOTE_UPDATED_INTERNAL"
    }
}
