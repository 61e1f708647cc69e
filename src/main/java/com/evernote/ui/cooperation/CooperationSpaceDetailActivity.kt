package com.evernote.ui.cooperation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The screen of one co-operation space: its notes, for the space named by the "co_space_id" and
 * "co_space_name" extras, which the fragment gets as its arguments.
 */
class CooperationSpaceDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val fragment = CooperationSpaceNotesFragment()
        fragment.arguments = intent.extras ?: Bundle()
        return fragment
    }

    companion object {
        const val EXTRA_SPACE_ID = "co_space_id"
        const val EXTRA_SPACE_NAME = "co_space_name"
        const val EXTRA_HIDE_SKITTLE = "co_space_hide_skittle"

        /** Opens the space; with [hideSkittle] the quick-note bar is not offered on it. */
        @JvmStatic
        fun launch(context: Context?, spaceId: String?, spaceName: String?, hideSkittle: Boolean) {
            context ?: return
            val intent = Intent(context, CooperationSpaceDetailActivity::class.java)
            intent.putExtra(EXTRA_SPACE_ID, spaceId)
            intent.putExtra(EXTRA_SPACE_NAME, spaceName)
            if (hideSkittle) {
                intent.putExtra(EXTRA_HIDE_SKITTLE, "")
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context?, spaceId: String?, spaceName: String?) {
            launch(context, spaceId, spaceName, false)
        }
    }
}
