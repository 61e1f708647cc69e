/*
 * Opens the mention list for the note. A null or empty auth token leads to the bind-mobile dialog
 * instead. Otherwise, outside tablets, a MentionListDialog is shown in the child fragment manager
 * under the tag MentionListDialog.
 */
package com.obnevio.supernote.note

import androidx.core.os.bundleOf
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.login.LoginUtils
import com.obnevio.supernote.comment.dialog.MentionListDialog

class MentionDialogAction(
    private val fragment: SuperNoteFragment
) : () -> Unit {
    override fun invoke() {
        val authToken = fragment.account.info().getAuthTokenText()
        if (authToken.isNullOrEmpty()) {
            LoginUtils.showBindMobileDialogNote(fragment.mActivity)
        } else {
            // Mentions are not offered on tablets; a toast explains why instead.
            if (!ScreenUtils.isTablet(fragment.requireContext())) {
                val dialog = MentionListDialog()
                // Members picked in the dialog are handed to AttentionMemberSelectedHandler for
                // this fragment.
                dialog.setOnMemberSelectedListener(AttentionMemberSelectedHandler(fragment))
                // The note, notebook and space ids go in as arguments under these keys, and the
                // space id comes from velviTraId.
                dialog.arguments = bundleOf(
                    "note_guid" to fragment.noteGuid,
                    "notebook_guid" to fragment.notebookGuid,
                    "space_id" to fragment.velviTraId

                )
                dialog.show(fragment.childFragmentManager, "MentionListDialog")
            } else {
                ToastUtils.showLong(R.string.mention_error_prompt)
            }
        }
    }
}
