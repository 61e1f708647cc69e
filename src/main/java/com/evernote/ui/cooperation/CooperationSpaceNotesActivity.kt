package com.evernote.ui.cooperation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The notes of one notebook of a co-operation space (also a deleted one, from the space trash); the
 * extras go to the fragment as its arguments.
 */
class CooperationSpaceNotesActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val fragment = CooperationSpaceNotesFragment()
        fragment.arguments = intent.extras ?: Bundle()
        return fragment
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, spaceId: String?, inviteToken: String?, notebookGuid: String?, notebookName: String?,
                  deleted: Boolean) {
            context ?: return
            val intent = Intent(context, CooperationSpaceNotesActivity::class.java)
            intent.putExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_ID, spaceId)
            intent.putExtra("co_space_invite_token", inviteToken)
            intent.putExtra("co_space_notebook_guid", notebookGuid)
            intent.putExtra("co_space_notebook_name", notebookName)
            intent.putExtra("DELETED_NOTEBOOK", deleted)
            context.startActivity(intent)
        }
    }
}
