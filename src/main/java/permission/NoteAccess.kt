package permission

import androidx.annotation.StringRes
import com.obnevio.eldaren.R

/** The current user's access to a note; [key] names the level. */
enum class NoteAccess(val key: String) {
    FULL_ACCESS("full_access"),
    MODIFY("modify"),
    VIEW_ONLY("view_only"),
    RESTRICTED("restricted");

    /**
     * True when this access does not let the user edit the note. With [modifyIsRestricted], MODIFY
     * counts as restricted too; in a business account MODIFY always may edit.
     */
    fun isRestricted(modifyIsRestricted: Boolean, isBusiness: Boolean): Boolean =
        this == VIEW_ONLY || this == RESTRICTED || (this == MODIFY && modifyIsRestricted && !isBusiness)

    /** The message shown when an edit is refused at this access level; one view-only message stands for all levels. */
    @StringRes
    fun getReadOnlyMessage(): Int = R.string.viewonly_note_msg
}
