package app.util

import com.evernote.android.edam.EDAMHashUtil
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import tiers.NoteMetadata

/**
 * Conversions between the app's stored forms: yes/no codes (1 no, 2 yes), hash bytes as hex, and
 * notebook restrictions as bits.
 */
object ConvertUtils {

    /** A yes/no code as a boolean: 2 is yes, 1 is no. */
    @JvmStatic
    fun toBoolean(code: Int): Boolean = code == 2

    /** The bytes as lowercase hex, two digits each. */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = EDAMHashUtil.bytesToHex(bytes)

    @JvmStatic
    fun hashToString(hash: ByteArray): String = EDAMHashUtil.bytesToHex(hash)

    /**
     * A notebook's restriction flags in the order of their fields: bit 0 is noReadNotes, bit 2
     * noUpdateNotes, bit 13 noCreateTags, bit 22 noCanMoveNote (see NoteInfoUtils).
     */
    private val RESTRICTION_FLAGS: List<Pair<(NoteMetadata) -> Boolean, (NoteMetadata, Boolean) -> Unit>> = listOf(
        Pair({ r: NoteMetadata -> r.isNoReadNotes }, { r: NoteMetadata, v: Boolean -> r.isNoReadNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoCreateNotes }, { r: NoteMetadata, v: Boolean -> r.isNoCreateNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoUpdateNotes }, { r: NoteMetadata, v: Boolean -> r.isNoUpdateNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoExpungeNotes }, { r: NoteMetadata, v: Boolean -> r.isNoExpungeNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoShareNotes }, { r: NoteMetadata, v: Boolean -> r.isNoShareNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoEmailNotes }, { r: NoteMetadata, v: Boolean -> r.isNoEmailNotes = v }),
        Pair({ r: NoteMetadata -> r.isNoSendMessageToRecipients }, { r: NoteMetadata, v: Boolean -> r.isNoSendMessageToRecipients = v }),
        Pair({ r: NoteMetadata -> r.isNoUpdateNotebook }, { r: NoteMetadata, v: Boolean -> r.isNoUpdateNotebook = v }),
        Pair({ r: NoteMetadata -> r.isNoExpungeNotebook }, { r: NoteMetadata, v: Boolean -> r.isNoExpungeNotebook = v }),
        Pair({ r: NoteMetadata -> r.isNoSetDefaultNotebook }, { r: NoteMetadata, v: Boolean -> r.isNoSetDefaultNotebook = v }),
        Pair({ r: NoteMetadata -> r.isNoSetNotebookStack }, { r: NoteMetadata, v: Boolean -> r.isNoSetNotebookStack = v }),
        Pair({ r: NoteMetadata -> r.isNoPublishToPublic }, { r: NoteMetadata, v: Boolean -> r.isNoPublishToPublic = v }),
        Pair({ r: NoteMetadata -> r.isNoPublishToBusinessLibrary }, { r: NoteMetadata, v: Boolean -> r.isNoPublishToBusinessLibrary = v }),
        Pair({ r: NoteMetadata -> r.isNoCreateTags }, { r: NoteMetadata, v: Boolean -> r.isNoCreateTags = v }),
        Pair({ r: NoteMetadata -> r.isNoUpdateTags }, { r: NoteMetadata, v: Boolean -> r.isNoUpdateTags = v }),
        Pair({ r: NoteMetadata -> r.isNoExpungeTags }, { r: NoteMetadata, v: Boolean -> r.isNoExpungeTags = v }),
        Pair({ r: NoteMetadata -> r.isNoSetParentTag }, { r: NoteMetadata, v: Boolean -> r.isNoSetParentTag = v }),
        Pair({ r: NoteMetadata -> r.isNoCreateSharedNotebooks }, { r: NoteMetadata, v: Boolean -> r.isNoCreateSharedNotebooks = v }),
        Pair({ r: NoteMetadata -> r.isNoShareNotesWithBusiness }, { r: NoteMetadata, v: Boolean -> r.isNoShareNotesWithBusiness = v }),
        Pair({ r: NoteMetadata -> r.isNoRenameNotebook }, { r: NoteMetadata, v: Boolean -> r.isNoRenameNotebook = v }),
        Pair({ r: NoteMetadata -> r.isNoSetInMyList }, { r: NoteMetadata, v: Boolean -> r.isNoSetInMyList = v }),
        Pair({ r: NoteMetadata -> r.isNoChangeContact }, { r: NoteMetadata, v: Boolean -> r.isNoChangeContact = v }),
        Pair({ r: NoteMetadata -> r.isNoCanMoveNote }, { r: NoteMetadata, v: Boolean -> r.isNoCanMoveNote = v }),
        Pair({ r: NoteMetadata -> r.isCanMoveToContainer }, { r: NoteMetadata, v: Boolean -> r.isCanMoveToContainer = v }),
        Pair({ r: NoteMetadata -> r.isNoSetReminderNotifyInApp }, { r: NoteMetadata, v: Boolean -> r.isNoSetReminderNotifyInApp = v })
    )

    /** The restrictions as stored and passed between screens: one bit per set flag; none is 0. */
    @JvmStatic
    fun convert(restrictions: NoteMetadata?): Int {
        if (restrictions == null) return 0
        var bits = 0
        RESTRICTION_FLAGS.forEachIndexed { i, flag -> if (flag.first(restrictions)) bits = bits or (1 shl i) }
        return bits
    }

    /** The restrictions stored as [bits] (see [convert]). */
    @JvmStatic
    fun restrictionsFromInt(bits: Int): NoteMetadata {
        val restrictions = NoteMetadata()
        RESTRICTION_FLAGS.forEachIndexed { i, flag -> flag.second(restrictions, bits and (1 shl i) != 0) }
        return restrictions
    }

    /**
     * The restrictions of a shared-notebook privilege level (1 read, 2 modify, 3 full access):
     * below full access notes cannot be shared on, below modify no notes can be created.
     */
    @JvmStatic
    fun toNoteMetadata(privilege: Int): NoteMetadata {
        val restrictions = NoteMetadata()
        restrictions.isNoShareNotes = privilege < 3
        restrictions.isNoCreateNotes = privilege < 2
        return restrictions
    }

    /** No restrictions. */
    @JvmStatic
    fun defaultRestrictions(): NoteMetadata = NoteMetadata()

    /** Whether there are restrictions to go by. */
    @JvmStatic
    fun isValid(restrictions: NoteMetadata?): Boolean = restrictions != null

    @JvmStatic
    fun canCreateNote(restrictions: NoteMetadata?): Boolean = restrictions != null && !restrictions.isNoCreateNotes

    @JvmStatic
    fun canWrite(restrictions: NoteMetadata): Boolean = !restrictions.isNoUpdateNotes

    /**
     * Whether a co-space server status has its own handling elsewhere, so no general error is
     * shown for it: 11017 (already a member: the space opens) and 11022 (the space is gone: the
     * local copy is checked).
     */
    @JvmStatic
    fun isKnownError(status: Int): Boolean = status == 11017 || status == 11022

    /**
     * Shows the co-space limit text for a limit status (11037, 11038: members; 11035, 11036,
     * 11000: spaces) and tells whether it did; any other status is left to the caller.
     */
    @JvmStatic
    fun handleErrorCode(code: Int): Boolean = when (code) {
        11037, 11038 -> { ToastUtils.showLong(R.string.co_space_member_reached_limit_owner); true }
        11035, 11036, 11000 -> { ToastUtils.showLong(R.string.co_space_reached_maximum_number_owner); true }
        else -> false
    }
}
